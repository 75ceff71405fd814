package alvolio.auxprocessors.ahf;

import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Long1d;

/**
 * Numeric helpers of the attitude reconstruction.
 */
class AttitudeNumUtils {

    /** The raw gyro integrated angles are 16-bit counters. */
    static final long GYRO_COUNTER_MODULUS = 65536L;

    private AttitudeNumUtils() {
    }

    /**
     * Undoes the wraps of a raw counter: a step between consecutive samples of more than half
     * the counter range is taken as a wrap, so 65530, 2 gives 65530, 65538.
     */
    static Double1d wrapOverflow(Long1d raw) {
        Double1d angle = new Double1d(raw.getSize());
        long offset = 0;
        for (int i = 0; i < raw.getSize(); i++) {
            if (i > 0) {
                long step = raw.get(i) - raw.get(i - 1);
                if (step > GYRO_COUNTER_MODULUS / 2) {
                    offset -= GYRO_COUNTER_MODULUS;
                } else if (step < -GYRO_COUNTER_MODULUS / 2) {
                    offset += GYRO_COUNTER_MODULUS;
                }
            }
            angle.set(i, raw.get(i) + offset);
        }
        return angle;
    }
}
