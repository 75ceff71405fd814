package alvolio.auxprocessors.ahf;

import alvolio.ia.numeric.Int1d;
import alvolio.ia.obs.auxiliary.pointing.QMethod;

/**
 * An attitude estimated by AttitudeEstimator: the q-method values, the confidence reached and
 * the ids of the stars removed to reach it (only the first getNumRemoved entries count).
 */
class EstimatedAttitude {
    private final QMethod.QMethodValues qMethodValues;
    private final double confidence;
    private final int numRemoved;
    private final Int1d removed;

    EstimatedAttitude(QMethod.QMethodValues qMethodValues, double confidence, int numRemoved, Int1d removed) {
        this.qMethodValues = qMethodValues;
        this.confidence = confidence;
        this.numRemoved = numRemoved;
        this.removed = removed;
    }

    QMethod.QMethodValues getQMethodValues() {
        return qMethodValues;
    }

    double getConfidence() {
        return confidence;
    }

    int getNumRemoved() {
        return numRemoved;
    }

    Int1d getRemoved() {
        return removed;
    }
}
