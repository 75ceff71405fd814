package alvolio.auxprocessors.util;

/**
 *  Utility class for checking telemetry parameters.
 *  It contains the routines needed to check if a parameter
 *  is within range, or if its declared SCOS type is correspondent
 *  to the Java type.
 */
public class ScosParameterCheck {

    /**
     * Constructor
     */
    private ScosParameterCheck() {
    }


    /**
     * Get the size of the parameter in bits.
     * @param ptc Primary type code
     * @param pfc Primary format code
     * @param o object
     * @throws IllegalStateException if ptc && pfc are not valid.
     * @return output
     */
    public static long sizeOfParameter(int ptc, int pfc, Object o)
        throws IllegalStateException{
        // Accumulated only for ptc 1 and 8. Every other accepted case returns directly from the
        // switch.
        long l = 0L;
        switch (ptc) {
        case 0:
            // ptc 0 has no size here, although every isParameterValid overload accepts it.
            throw new IllegalStateException("ptc="+ptc+" pfc="+pfc
                                            +" not supported by SCOS");

        case 1:
            // Boolean: only pfc 0 is known, one bit wide.
            if (pfc == 0) {
                l += 1L;
            } else {
                throw new IllegalStateException("ptc="+ptc+" pfc="+pfc
                                                +" not supported by SCOS");
            }
            break;

        case 2:
            // Enumerated: pfc itself is the width, 1 to 32 bits, so pfc 8 gives 8.
            // isParameterValid checks the same range.
            if (0 < pfc && pfc < 33) {
                return pfc;
            } else {
                throw new IllegalStateException("Enumerated type" +
                                                " not supported by SCOS ptc="+ptc+" pfc="+pfc);
            }
            // It cannot go below this point.


        case 3:
            // pfc 0 to 12 gives 4 to 16 bits (pfc 5 gives 9). 13 and 14 jump to 24 and 32 bits.
            // Any other pfc throws.
            if (0 <= pfc && pfc <= 12) {
                return pfc + 4;
            } else if (pfc == 13) {
                return 24L;
            } else if (pfc == 14) {
                return 32L;
            } else {
                throw new IllegalStateException("ptc="+ptc+" pfc="+pfc
                                                +" not supported by SCOS");
            }


        case 4:
            // Signed integers share the unsigned width table; keep both cases and isParameterValid
            // in step.
            if (0 <= pfc && pfc <= 12) {
                return pfc + 4;
            } else if (pfc == 13) {
                return 24L;
            } else if (pfc == 14) {
                return 32L;
            } else {
                throw new IllegalStateException("ptc="+ptc+" pfc="+pfc
                                                +" not supported by SCOS");
            }


        case 5:
            // Real widths: pfc 1 and 3 give 32 bits, 2 gives 64, 4 gives 48.
            if (pfc == 1 || pfc == 3) {
                return 32L;
            } else if (pfc == 2) {
                return 64L;

            } else if (pfc == 4) {
                return 48L;
            } else {
                throw new IllegalStateException("ptc="+ptc+" pfc="+pfc
                                                +" not supported by SCOS");
            }

        case 6:
        case 7:
            throw new IllegalStateException("ptc="+ptc+" pfc="+pfc
                                            +" not supported by SCOS");

        case 8:
            // o must be a String here. Any other type throws ClassCastException and null throws
            // NullPointerException. pfc is ignored.
            String s = (String) o;
            // getBytes uses the platform default charset, so non-ASCII text may count differently
            // between platforms. "ABC" gives 24 bits.
            byte[] b = s.getBytes();
            l += b.length * 8;
            break;

        case 9:
            case 10:
                throw new IllegalStateException("ptc="+ptc+" pfc="+pfc
                                                +" not supported by SCOS");

            // Negative or unknown ptc values end here too.
            default:
                throw new IllegalStateException("ptc="+ptc+" pfc="+pfc
                                                +" not supported by SCOS");
        }

        return l;
    }



    /**
     * Check if the integer parameter is valid.
     *
     * @param ptc Primary Type Code
     * @param pfc Primary Format Code
     * @param parameter_value a <code>long</code> value to be checked
     *
     * @return <code>boolean</code> It is -true- if the integer parameter is valid.
     * It is -false- otherwise.
     */
    public static boolean isParameterValid(int ptc,
                                           int pfc,
                                           long parameter_value) {
        boolean isValid = false;

        // Only ptc 0, 2, 3 and 4 are handled for integers. Everything else, including boolean ptc
        // 1, is invalid.
        switch (ptc) {
        case 0:
            // ptc 0 accepts any value without a range check.
            isValid = true;
            break;

        case 2: // Enumerated(unsigned integer of size=pfc)
            if (0 < pfc && pfc < 33) {
                // The width is pfc bits: pfc 32 allows 0 to 4294967295, pfc 1 only 0 and 1.
                isValid = checkUnsignedSize(pfc, parameter_value);
            } else {
                isValid = false;
            }
            break;

        case 3: // Unsigned integer of size=(pfc + 4)
            if (0 <= pfc && pfc <= 12) {
                // pfc 0 gives 4 bits (0 to 15), pfc 12 gives 16 bits (0 to 65535).
                isValid = checkUnsignedSize(pfc + 4, parameter_value);
            } else if (pfc == 13) { // Unsigned integer of size=24
                isValid = checkUnsignedSize(24, parameter_value);
            } else if (pfc == 14) { // Unsigned integer of size=32
                isValid = checkUnsignedSize(32, parameter_value);
            } else {
                isValid = false;
            }
            break;

        case 4: // integer of size=(pfc + 4)
            if (0 <= pfc && pfc <= 12) {
                // Two's-complement range: pfc 0 gives -8 to 7, pfc 14 gives -2147483648 to
                // 2147483647.
                isValid = checkSignedSize(pfc + 4, parameter_value);
            } else if (pfc == 13) { // Signed integer of size=24
                isValid = checkSignedSize(24, parameter_value);
            } else if (pfc == 14) { // Signed integer of size=32
                isValid = checkSignedSize(32, parameter_value);
            } else {
                isValid = false;
            }
            break;


        default: isValid = false;
        }

        return isValid;

    } //~ end isParameterValid(int, int, long)




    /**
     * Check if the integer parameter is valid.
     *
     * @param ptc Primary Type Code
     * @param pfc Primary Format Code
     * @param parameter_value a <code>int</code> value to be checked
     *
     * @return <code>boolean</code> It is -true- if the integer parameter is valid.
     * It is -false- otherwise.
     */
    public static boolean isParameterValid(int ptc,
                                           int pfc,
                                           int parameter_value) {
        // Promote to a long, and call the long version...
        long value = new Long(parameter_value).longValue();
        // Widening keeps the value, so int and long inputs follow the same rules.
        return (isParameterValid(ptc, pfc, value));
    } //~ end isParameterValid(int, int, int)





    /**
     * Check if the real parameter is valid.
     *
     * @param ptc Primary Type Code
     * @param pfc Primary Format Code
     * @param parameter_value a <code>double</code> value to be checked
     *
     * @return <code>boolean</code> It is -true- if the real parameter is valid.
     * It is -false- otherwise.
     */
    public static boolean isParameterValid(int ptc,
                                           int pfc,
                                           double parameter_value) {
        boolean isValid = false;

        switch (ptc) {
        case 0:
            isValid = true;
            break;

        case 5: // real(32,48,64 bits)
            // pfc 1, 3 and 4, including the 48-bit format, are held to float limits and only pfc 2
            // to double limits. Any other pfc leaves the result false.
            if(pfc==1 || pfc==3) {
                isValid = checkFloatSize(parameter_value);
            } else if (pfc == 2) {
                isValid = checkDoubleSize(parameter_value);
            } else if (pfc == 4) {
                isValid = checkFloatSize(parameter_value);
            }
            break;

        default: isValid = false;
        }

        return isValid;

    } //~ end isParameterValid(int, int, double)





    /**
     * Check if the Boolean parameter is valid.
     *
     * @param ptc Primary Type Code
     * @param pfc Primary Format Code
     * @param parameter_value a <code>boolean</code> value to be checked
     *
     * @return <code>boolean</code> It is -true- if the boolean parameter is valid.
     * It is -false- otherwise.
     */
    public static boolean isParameterValid(int ptc,
                                           int pfc,
                                           boolean parameter_value) {

        boolean isValid = false;

        // The value itself is never examined; only the codes decide.
        if (ptc == 0) {
            isValid = true;
        } else if (ptc == 1 && pfc == 0) {
            isValid = true;
        }

        return isValid;

    } //~ end isParameterValid(int, int, boolean)







    /**
     * Check if the String parameter is valid.
     *
     * @param ptc Primary Type Code
     * @param pfc Primary Format Code
     * @param parameter_value a <code>String</code> value to be checked
     *
     * @return <code>boolean</code> It is -true- if the String parameter is valid.
     * It is -false- otherwise.
     */
    public static boolean isParameterValid(int ptc,
                                           int pfc,
                                           String parameter_value) {

        boolean isValid = false;

        // Validity depends on ptc alone; the text, even null, is never inspected. sizeOfParameter
        // still rejects ptc 7, 9 and 10.
        switch (ptc) {
        case 0:
            isValid = true;
            break;

        case 7: // bit string
            isValid = true;
            break;

        case 8: // octet string
            isValid = true;
            break;

        case 9: // Visible String
        case 10: // Unicode String
            isValid = true;
            break;

        default: isValid = false;
        }

        return isValid;

    } //~ end isParameterValid(int, int, String)



    //-----------------------
    // PRIVATE METHODS
    //-----------------------

    /**
     * Check if the given signed integer is within the valid
     * range corresponding to the given number of bits.
     *
     * A signed integer of 5 bits has the range -16 to +15.
     *
     * @param bit_magnitude The number of bits
     * @param parameter_value value to be checked
     *
     * @return <code>boolean</code> It is -true- if the number is valid.
     * It is -false- otherwise.
     */
    private static boolean checkSignedSize(int bit_magnitude,
                                           long parameter_value) {
        //The min value:
        double min = -Math.pow(2,new Double(bit_magnitude-1));

        // The max value:
        double max = Math.pow(2,new Double(bit_magnitude-1));
        // The largest value is 2^(n-1) - 1: for n = 5 the range is -16 to 15. Powers of two up to
        // 2^32 are exact in a double, so the bounds are exact.
        max = max-1;

        return checkSize(min, max, new Double(parameter_value));
    }





    /**
     * Check if the given integer is within the valid
     * range corresponding to the given number of bits.
     *
     * An unsigned integer of 5 bits has the range 0 to 31.
     *
     * @param bit_magnitude The number of bits
     * @param parameter_value value to be checked
     *
     * @return <code>boolean</code> It is -true- if the number is valid.
     * It is -false- otherwise.
     */
    private static boolean checkUnsignedSize(int bit_magnitude,
                                             long parameter_value) {
        //The min value:
        double min = 0;

        // The max value:
        double max = Math.pow(2,new Double(bit_magnitude));
        // n = 32 gives 0 to 4294967295. Negative values always fail.
        max = max-1;

        return checkSize(min, max, new Double(parameter_value));
    }





    /**
     * Check if the given real is within the valid
     * range corresponding to an IEEE single precision format.
     *
     * According to IEEE-754 "Standard for Binary Floating-Point Arithmetic", the biggest number
     * that can be represented in floating-point format is coded by:
     *
     * exponent=1510 0000(127+127=254) and significand=1.1..11(2 - 2^-23 binary, 6 digits of precision)
     *
     * so, this biggest number is: +(2 - 2^-23)*2^127 = 3.4028235...10^38.
     *
     * The smallest number that needs "denormalized" representation is coded by:
     *
     * exponent=0000 0000(-127) and significand=0.0..01(1.4012985e-45, decimal)
     *
     *
     * @param parameter_value value to be checked
     *
     * @return <code>boolean</code> It is -true- if the number is valid.
     * It is -false- otherwise.
     */
    private static boolean checkFloatSize(double parameter_value) {

        boolean isValid = true;

        // The sign is dropped, so -1e39 fails the same way as 1e39.
        double apar = Math.abs(parameter_value);

        // Float limits widened to double (3.4028234663852886e+38)
        double max = new Double(Float.MAX_VALUE) ;
        // Float limits widened to double (1.401298464324817e-45)
        double min = new Double(Float.MIN_VALUE) ;

        // Double.compare orders NaN above positive infinity, so NaN and both infinities give
        // comparison1 > 0 and are rejected.
        int comparison1 = Double.compare(apar, (max));
        // Magnitudes below the smallest positive float fail, but exact zero passes. Math.abs turns
        // -0.0 into 0.0, so -0.0 passes too. 1e-40 passes even though it is subnormal as a float.
        int comparison2 = Double.compare(min, apar);



        // PLEASE NOTE:
        // comparison1 < 0 => apar less than max
        // comparison1 > 0 => apar greater than max
        // comparison1 == 0 => apar equals max
        // comparison2 < 0 => min less than apar
        // comparison2 > 0 => min greater than apar
        // comparison2 == 0 => min equals apar


        // The checks:
        if (comparison1 > 0) {
            // THE MAGNITUDE OF THE FLOAT IS TOO BIG
            isValid = false;
        } else if (comparison2 > 0 && apar != 0e0d) {
            // THE MAGNITUDE OF THE FLOAT IS BELOW THE MINIMUM (0.0d IS ALLOWED)
            isValid = false;
        } else {
            // THE NUMBER USED AS PARAMETER IS PERFECTLY VALID
            isValid = true;
        }

        return isValid;

    } //~ end checkFloatSize(double)




    /**
     * Among other values, double accepts the following values: -0.0d, +0.0d, -Infinity, +Infinity, NaN (not a
     * number) Nevertheless these values may cause havoc is other processings, which may expect normal, non-zero
     * values.
     *
     * The only values allowed are zero or magnitudes between the min_value and the
     * max_value.
     *
     * @param parameter_value value to check
     *
     * @return <code>boolean</code> It is -true- if the parameter is valid.
     * It is -false- otherwise.
     */
    private static boolean checkDoubleSize(double parameter_value) {

        boolean isValid = true;

        double apar = Math.abs(parameter_value);

        // The limits:
        double max = Double.MAX_VALUE;
        // Double.MIN_VALUE is the smallest positive double, so no nonzero finite magnitude is
        // below it. In effect this check only rejects NaN and the infinities.
        double min = Double.MIN_VALUE;

        // The test...
        int comparison1 = Double.compare(apar, (max));
        int comparison2 = Double.compare(min, apar);

        // PLEASE NOTE:
        // comparison1 < 0 => apar less than max
        // comparison1 > 0 => apar greater than max
        // comparison1 == 0 => apar equals max
        // comparison2 < 0 => min less than apar
        // comparison2 > 0 => min greater than apar
        // comparison2 == 0 => min equals apar


        // The checks:
        if (comparison1 > 0) {
            // THE MAGNITUDE OF THE DOUBLE IS TOO BIG
            isValid = false;
        } else if (comparison2 > 0 && apar != 0e0d) {
            // THE MAGNITUDE OF THE DOUBLE IS BELOW THE MINIMUM (0.0d IS ALLOWED)
            isValid = false;
        } else {
            // VALID
            isValid = true;
        }

        return isValid;

    } //~ end checkDoubleSize(double)




    /**
     * Check if the given value is within the range [min, max].
     *
     * @param min minimum value
     * @param max maximum value
     * @param parameter_value value to check
     *
     * @return <code>boolean</code> It is -true- if the real is valid.
     * It is -false- otherwise.
     */
    private static boolean checkSize(double min,
                                     double max,
                                     double parameter_value) {
        boolean ok = false;
        // Both bounds are inclusive. NaN fails both comparisons and is rejected.
        if (parameter_value >= min && parameter_value <= max) {
            ok = true;
        } else {
            ok = false;
        }
        return ok;
    }

} //~ end class ScosParameterCheck
