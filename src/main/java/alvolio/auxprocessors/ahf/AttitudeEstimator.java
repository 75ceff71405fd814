package alvolio.auxprocessors.ahf;

import alvolio.ia.numeric.Double2d;
import alvolio.ia.numeric.Int1d;
import alvolio.ia.numeric.toolbox.basic.GammaP;
import alvolio.ia.obs.auxiliary.pointing.QMethod;
import alvolio.share.fltdyn.math.Quaternion;

/**
 * This class uses the QMethod.compute() algorithm with
 * a set of body and inertial vectors to estimate the attitude and then it
 * computes the mean-square error Chi2
 * and the corresponding probability Q to observe a
 * greater Chi2 by chance (the taste). If it is not 1 or very close to 1
 * (probability threshold is given by the confidence limit), some unsuitable
 * vectors taken from the set are eliminated by computing a set of estimated
 * attitudes for the set with one or two star vectors removed and by
 * returning the one giving the best improvement in confidence.
 */

class AttitudeEstimator {
    /**
     * Computes an estimated quaternion based on a set of body vectors,
     * inertial vectors and starIds. The starIds array contains numStars
     * entries.
     */
    EstimatedAttitude estimate
            (int numStars,
             Double2d bodyVectors,
             Double2d refVectors,
             Int1d starIds,
             double weight,
             double confidenceLimit) {
        // Sized for 18 stars. Subsets hold at most numStars - 1 rows, so numStars must not exceed
        // 19. Rows past the current subset keep values from earlier passes and are not cleared.
        Double2d subBodyVectors = new Double2d(18, 3);
        Double2d subRefVectors = new Double2d(18, 3);
        double confidence = 0.0;
        int removed_stars = 0;
        // Both entries start at zero. Only the first removed_stars entries are meaningful.
        Int1d removed = new Int1d(2);

        // compute attitude solution on whole set
        QMethod.QMethodValues qMethodValues = QMethod.compute(numStars, bodyVectors, refVectors, weight);
        Quaternion quat = qMethodValues.getQuat();
        double loss = qMethodValues.getLoss();
        double taste = qMethodValues.getTaste();
        double t;
        if (!qMethodValues.isValid()) {
            return new EstimatedAttitude(qMethodValues, confidence, removed_stars, removed);
        }

        // compute confidence
        GammaP P;
        // Q is the chi-square upper-tail probability with 2*numStars - 3 degrees of freedom. With
        // 5 stars this is 7 degrees of freedom, GammaP(3.5). Dropping one star gives 2*numStars -
        // 5 and dropping two gives 2*numStars - 7.
        P = new GammaP(0.5 * (2 * numStars - 3));
        double Q = 1.0 - P.calc(0.5 * taste);
        confidence = Q;
        if (confidence < confidenceLimit) {
            // Q not good enough: try by removing one star vector at the time
            for (int excl = 0; excl < numStars; excl++) {
                // prepare set with removed row
                for (int i = 0, j = 0; i < numStars; i++) {
                    if (i != excl) {
                        subBodyVectors.set(j, bodyVectors.get(i));
                        subRefVectors.set(j, refVectors.get(i));
                        j++;
                    }
                }
                qMethodValues = QMethod.compute(numStars - 1, subBodyVectors, subRefVectors, weight);
                if (qMethodValues.isValid()) {
                    t = qMethodValues.getTaste();
                    P = new GammaP(0.5 * (2 * numStars - 5));
                    Q = 1.0 - P.calc(0.5 * t);
                    if (Q >= confidenceLimit) {
                        // A candidate must both reach the limit and beat the lowest taste so far.
                        // Ties keep the earlier candidate.
                        if (t < taste) {
                            // we found a better attitude with Q >= confidenceLimit
                            taste = t;
                            confidence = Q;
                            removed_stars = 1;
                            removed.set(0, starIds.get(excl));
                            quat = qMethodValues.getQuat();
                            loss = qMethodValues.getLoss();
                        }
                    }
                }
            }
        }
        // This pass runs only when no single removal reached the limit, so taste here is still the
        // full-set value.
        if (confidence < confidenceLimit) {
            // Q still not good enough: try by removing two star vectors at the time
            for (int excl1 = 0; excl1 < numStars - 1; excl1++)
                for (int j = 0; j < numStars - 1 - excl1; j++) {
                    // excl2 > excl1 visits each unordered pair once. For 4 stars that is
                    // (0,1),(0,2),(0,3),(1,2),(1,3),(2,3).
                    int excl2 = j + excl1 + 1;
                    for (int i = 0, k = 0; i < numStars; i++) {
                        if (i != excl1 && i != excl2) {
                            subBodyVectors.set(k, bodyVectors.get(i));
                            subRefVectors.set(k, refVectors.get(i));
                            k++;
                        }
                    }
                    qMethodValues = QMethod.compute(numStars - 2, subBodyVectors, subRefVectors, weight);
                    if (qMethodValues.isValid()) {
                        t = qMethodValues.getTaste();
                        P = new GammaP(0.5 * (2 * numStars - 7));
                        Q = 1.0 - P.calc(0.5 * t);
                        if (Q >= confidenceLimit) {
                            if (t < taste) {
                                // we found a better attitude with Q >= confidenceLimit
                                taste = t;
                                confidence = Q;
                                removed_stars = 2;
                                removed.set(0, starIds.get(excl1));
                                removed.set(1, starIds.get(excl2));
                                quat = qMethodValues.getQuat();
                                loss = qMethodValues.getLoss();
                            }
                        }
                    }
                }
        }
        // Status is OK even when confidence stays below the limit, and then the full-set
        // quaternion is returned. Callers must check confidence to tell the two cases apart.
        qMethodValues = new QMethod.QMethodValues(quat, loss, taste, QMethod.Status.OK);
        return new EstimatedAttitude(qMethodValues, confidence, removed_stars, removed);
    }
}
