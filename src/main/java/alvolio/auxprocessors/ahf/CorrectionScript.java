package alvolio.auxprocessors.ahf;

import alvolio.auxprocessors.AuxException;
import alvolio.ia.obs.auxiliary.pointing.PointingProduct;

/**
 * A correction AhfProcessor applies to a finished pointing product, in place. Implementations are
 * named in hcss.auxprocessors.pointing.corrections and need a public no-argument constructor.
 */
public interface CorrectionScript {

	void applyCorrection(PointingProduct pointingProduct) throws AuxException;
}
