// Stand-in for the framework's ACMSDTMSTR table: the star tracker rows with the catalogue id,
// RA/DEC, measured position and alpha-C of the 18 tracked stars.
package alvolio.ia.obs.auxiliary.acms;

import alvolio.ia.dataset.TableDataset;

public class AcmsDtmStrDataset extends TableDataset {

    private static final long serialVersionUID = 1L;
}
