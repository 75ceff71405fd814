/*
 * Builds two fresh lookup tables of fixed metadata for a telemetry processor, with no input and no
 * shared state between calls. One table groups field definitions under the task keys "GDR" and
 * "GSM", each definition carrying a name, a description and two integers, line and pos. The other
 * maps parameter names to constant DoubleParameter values with descriptions: gain matrix
 * components, three filter coefficient sets and two delays. Both methods are static, need no call
 * order and return a new HashMap on every call, so a caller may change its copy without affecting
 * later calls.
 */
package alvolio.auxprocessors.acms;

import alvolio.ia.dataset.DoubleParameter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Package-private holder of static factories only; callers reach it from this package and read the
 * nested definition type directly through its package-private fields.
 */
class AcmsTmMetaHelper {

    /**
     * The private constructor stops instantiation, so the two static methods are the only entry
     * points.
     */
    private AcmsTmMetaHelper(){}


    /**
     * Returns a map from task key to an ordered list of field definitions, "GDR" with 4 entries
     * and "GSM" with 40; each list keeps insertion order because it is an ArrayList, while the map
     * itself has no key order.
     */
    static HashMap<String, ArrayList<TaskParametersMetaDefinition>> getTaskParametersMetaDefinitions() {
        // The result is built locally on each call, so no state is kept between calls and two
        // callers never share a list.
        HashMap<String, ArrayList<TaskParametersMetaDefinition>> result =
                new HashMap<String, ArrayList<TaskParametersMetaDefinition>>();
        //GDR
        result.put("GDR", new ArrayList<TaskParametersMetaDefinition>());
        // Each add looks the list up again by key, so the put for "GDR" must come first; a
        // misspelled key in a get would return null and throw a NullPointerException here.
        result.get("GDR").add(new TaskParametersMetaDefinition("Gyr1RateBias","GYR1 rate drift correction", 6, 3));
        result.get("GDR").add(new TaskParametersMetaDefinition("Gyr2RateBias","GYR2 rate drift correction", 7, 3));
        result.get("GDR").add(new TaskParametersMetaDefinition("Gyr3RateBias","GYR3 rate drift correction", 8, 3));
        result.get("GDR").add(new TaskParametersMetaDefinition("Gyr4RateBias","GYR4 rate drift correction", 9, 3));


        //GSM
        result.put("GSM", new ArrayList<TaskParametersMetaDefinition>());
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr1RateScale", "GYR 1 scale factor error correction", 6, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr2RateScale", "GYR 2 scale factor error correction", 7, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr3RateScale", "GYR 3 scale factor error correction", 8, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr4RateScale", "GYR 4 scale factor error correction", 9, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr123OrientInv11", "component  11 of GYR inverted orientation matrix, when GYR-4 is excluded (one matrix for each excluded GYR)", 10, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr123OrientInv12", "component  12 of GYR inverted orientation matrix, when GYR-4 is excluded", 11, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr123OrientInv13", "component  13 of GYR inverted orientation matrix, when GYR-4 is excluded", 12, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr123OrientInv21", "component  21 of GYR inverted orientation matrix, when GYR-4 is excluded", 13, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr123OrientInv22", "component  22 of GYR inverted orientation matrix, when GYR-4 is excluded", 14, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr123OrientInv23", "component  23 of GYR inverted orientation matrix, when GYR-4 is excluded", 15, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr123OrientInv31", "component  31 of GYR inverted orientation matrix, when GYR-4 is excluded", 16, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr123OrientInv32", "component  32 of GYR inverted orientation matrix, when GYR-4 is excluded", 17, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr123OrientInv33", "component  33 of GYR inverted orientation matrix, when GYR-4 is excluded", 18, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr124OrientInv11", "component  11 of GYR inverted orientation matrix, when GYR-3 is excluded", 19, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr124OrientInv12", "component  12 of GYR inverted orientation matrix, when GYR-3 is excluded", 20, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr124OrientInv13", "component  13 of GYR inverted orientation matrix, when GYR-3 is excluded", 21, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr124OrientInv21", "component  21 of GYR inverted orientation matrix, when GYR-3 is excluded", 22, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr124OrientInv22", "component  22 of GYR inverted orientation matrix, when GYR-3 is excluded", 23, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr124OrientInv23", "component  23 of GYR inverted orientation matrix, when GYR-3 is excluded", 24, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr124OrientInv31", "component  31 of GYR inverted orientation matrix, when GYR-3 is excluded", 25, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr124OrientInv32", "component  32 of GYR inverted orientation matrix, when GYR-3 is excluded", 26, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr124OrientInv33", "component  23 of GYR inverted orientation matrix, when GYR-3 is excluded", 27, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr134OrientInv11", "component  11 of GYR inverted orientation matrix, when GYR-2 is excluded", 28, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr134OrientInv12", "component  12 of GYR inverted orientation matrix, when GYR-2 is excluded", 29, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr134OrientInv13", "component  13 of GYR inverted orientation matrix, when GYR-2 is excluded", 30, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr134OrientInv21", "component  21 of GYR inverted orientation matrix, when GYR-2 is excluded", 31, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr134OrientInv22", "component  22 of GYR inverted orientation matrix, when GYR-2 is excluded", 32, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr134OrientInv23", "component  23 of GYR inverted orientation matrix, when GYR-2 is excluded", 33, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr134OrientInv31", "component  31 of GYR inverted orientation matrix, when GYR-2 is excluded", 34, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr134OrientInv32", "component  32 of GYR inverted orientation matrix, when GYR-2 is excluded", 35, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr134OrientInv33", "component  33 of GYR inverted orientation matrix, when GYR-2 is excluded", 36, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr234OrientInv11", "component  11 of GYR inverted orientation matrix, when GYR-1 is excluded", 37, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr234OrientInv12", "component  12 of GYR inverted orientation matrix, when GYR-1 is excluded", 38, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr234OrientInv13", "component  13 of GYR inverted orientation matrix, when GYR-1 is excluded", 39, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr234OrientInv21", "component  21 of GYR inverted orientation matrix, when GYR-1 is excluded", 40, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr234OrientInv22", "component  22 of GYR inverted orientation matrix, when GYR-1 is excluded", 41, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr234OrientInv23", "component  23 of GYR inverted orientation matrix, when GYR-1 is excluded", 42, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr234OrientInv31", "component  31 of GYR inverted orientation matrix, when GYR-1 is excluded", 43, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr234OrientInv32", "component  32 of GYR inverted orientation matrix, when GYR-1 is excluded", 44, 3));
        result.get("GSM").add(new TaskParametersMetaDefinition("Gyr234OrientInv33", "component  33 of GYR inverted orientation matrix, when GYR-1 is excluded", 45, 3));


        return result;

    }

    /**
     * Returns a new map from parameter name to a constant DoubleParameter built from a value and a
     * description string; there are 91 keys, all distinct, so no put overwrites an earlier one.
     */
    static HashMap<String, DoubleParameter> getStaticMetaValues() {
        // A HashMap keeps no insertion order, so callers that list these parameters in a fixed
        // order must sort or look them up by name.
        HashMap<String, DoubleParameter> result = new HashMap<String, DoubleParameter>();

        //Filter Parameters;
        result.put("HScmAttMan_11", new DoubleParameter(0.02, "Component ij of static gain matrix used for attitude estimate update during manoeuvres"));
        // The literal 0. is the double zero, the same value as the 0.0 used elsewhere.
        result.put("HScmAttMan_12", new DoubleParameter(0., "Component ij of static gain matrix used for attitude estimate update during manoeuvres"));
        result.put("HScmAttMan_13", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during manoeuvres"));
        result.put("HScmAttMan_14", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during manoeuvres"));
        result.put("HScmAttMan_21", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during manoeuvres"));
        result.put("HScmAttMan_22", new DoubleParameter(0.02, "Component ij of static gain matrix used for attitude estimate update during manoeuvres"));
        result.put("HScmAttMan_23", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during manoeuvres"));
        result.put("HScmAttMan_24", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during manoeuvres"));
        result.put("HScmAttMan_31", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during manoeuvres"));
        result.put("HScmAttMan_32", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during manoeuvres"));
        result.put("HScmAttMan_33", new DoubleParameter(0.02, "Component ij of static gain matrix used for attitude estimate update during manoeuvres"));
        result.put("HScmAttMan_34", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during manoeuvres"));
        result.put("HScmAttMan_41", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during manoeuvres"));
        result.put("HScmAttMan_42", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during manoeuvres"));
        result.put("HScmAttMan_43", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during manoeuvres"));
        // AttMan keys end in a row digit then a column digit over a 4 by 4 grid, giving 16
        // entries; only 11, 22 and 33 are 0.02, and 44 and all off-diagonal entries are zero.
        result.put("HScmAttMan_44", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during manoeuvres"));

        // The AttPoi grid repeats the AttMan values exactly, 16 entries with 0.02 at 11, 22 and 33
        // and zero elsewhere, so the two can be changed independently without one following the
        // other.
        result.put("HScmAttPoi_11", new DoubleParameter(0.02, "Component ij of static gain matrix used for attitude estimate update during pointing"));
        result.put("HScmAttPoi_12", new DoubleParameter(0., "Component ij of static gain matrix used for attitude estimate update during pointing"));
        result.put("HScmAttPoi_13", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during pointing"));
        result.put("HScmAttPoi_14", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during pointing"));
        result.put("HScmAttPoi_21", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during pointing"));
        result.put("HScmAttPoi_22", new DoubleParameter(0.02, "Component ij of static gain matrix used for attitude estimate update during pointing"));
        result.put("HScmAttPoi_23", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during pointing"));
        result.put("HScmAttPoi_24", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during pointing"));
        result.put("HScmAttPoi_31", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during pointing"));
        result.put("HScmAttPoi_32", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during pointing"));
        result.put("HScmAttPoi_33", new DoubleParameter(0.02, "Component ij of static gain matrix used for attitude estimate update during pointing"));
        result.put("HScmAttPoi_34", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during pointing"));
        result.put("HScmAttPoi_41", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during pointing"));
        result.put("HScmAttPoi_42", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during pointing"));
        result.put("HScmAttPoi_43", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during pointing"));
        result.put("HScmAttPoi_44", new DoubleParameter(0.0, "Component ij of static gain matrix used for attitude estimate update during pointing"));

        // DrifMan keys cover three rows and four columns, 11 to 34, so 12 entries with no row 4;
        // every value here is zero.
        result.put("HScmDrifMan_11", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during manoeuvres"));
        result.put("HScmDrifMan_12", new DoubleParameter(0., "Component ij of static gain matrix used for gyro drift estimate update during manoeuvres"));
        result.put("HScmDrifMan_13", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during manoeuvres"));
        result.put("HScmDrifMan_14", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during manoeuvres"));
        result.put("HScmDrifMan_21", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during manoeuvres"));
        result.put("HScmDrifMan_22", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during manoeuvres"));
        result.put("HScmDrifMan_23", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during manoeuvres"));
        result.put("HScmDrifMan_24", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during manoeuvres"));
        result.put("HScmDrifMan_31", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during manoeuvres"));
        result.put("HScmDrifMan_32", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during manoeuvres"));
        result.put("HScmDrifMan_33", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during manoeuvres"));
        result.put("HScmDrifMan_34", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during manoeuvres"));

        // DrifPoin uses the key prefix HScmDrifPoin and the same 3 by 4 layout as DrifMan, again
        // all zeros; a lookup using the prefix HScmDrifPoi would miss these keys.
        result.put("HScmDrifPoin_11", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during pointing"));
        result.put("HScmDrifPoin_12", new DoubleParameter(0., "Component ij of static gain matrix used for gyro drift estimate update during pointing"));
        result.put("HScmDrifPoin_13", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during pointing"));
        result.put("HScmDrifPoin_14", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during pointing"));
        result.put("HScmDrifPoin_21", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during pointing"));
        result.put("HScmDrifPoin_22", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during pointing"));
        result.put("HScmDrifPoin_23", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during pointing"));
        result.put("HScmDrifPoin_24", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during pointing"));
        result.put("HScmDrifPoin_31", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during pointing"));
        result.put("HScmDrifPoin_32", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during pointing"));
        result.put("HScmDrifPoin_33", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during pointing"));
        result.put("HScmDrifPoin_34", new DoubleParameter(0.0, "Component ij of static gain matrix used for gyro drift estimate update during pointing"));

        // Driftrck keys are the set number 1, 2 or 3 followed by a two-digit element index 01 to
        // 11, giving three sets of 11 values as the description states; HScmDriftrck107 is set 1,
        // element 07.
        result.put("HScmDriftrck101", new DoubleParameter(0.16, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck102", new DoubleParameter(-0.3, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck103", new DoubleParameter(0.12, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck104", new DoubleParameter(0.02, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck105", new DoubleParameter(0.00, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck106", new DoubleParameter(0.00, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        // In every set, elements 05, 06, 10 and 11 are zero; set 1 uses 2.82 and -2.64 at elements
        // 07 and 08 where sets 2 and 3 use 2.48 and -1.98.
        result.put("HScmDriftrck107", new DoubleParameter(2.82, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck108", new DoubleParameter(-2.64, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck109", new DoubleParameter(0.82, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck110", new DoubleParameter(0.00, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck111", new DoubleParameter(0.00, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));

        // Set 2 differs from set 1 in its first five nonzero values: element 01 is 0.45 against
        // 0.16, and element 09 is 0.5 against 0.82.
        result.put("HScmDriftrck201", new DoubleParameter(0.45, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck202", new DoubleParameter(-0.82, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck203", new DoubleParameter(0.32, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck204", new DoubleParameter(0.06, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck205", new DoubleParameter(0.00, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck206", new DoubleParameter(0.00, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck207", new DoubleParameter(2.48, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck208", new DoubleParameter(-1.98, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck209", new DoubleParameter(0.5, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck210", new DoubleParameter(0.00, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck211", new DoubleParameter(0.00, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));

        // Set 3 repeats set 2 value for value, for example HScmDriftrck307 equals HScmDriftrck207
        // at 2.48, yet each is its own key and can be edited separately.
        result.put("HScmDriftrck301", new DoubleParameter(0.45, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck302", new DoubleParameter(-0.82, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck303", new DoubleParameter(0.32, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck304", new DoubleParameter(0.06, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck305", new DoubleParameter(0.00, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck306", new DoubleParameter(0.00, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck307", new DoubleParameter(2.48, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck308", new DoubleParameter(-1.98, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck309", new DoubleParameter(0.5, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck310", new DoubleParameter(0.00, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));
        result.put("HScmDriftrck311", new DoubleParameter(0.00, "Star tracker filter difference equation coefficients (one set of 11 elements for each of roll; pitch and yaw"));

        // The two delays are the only entries outside the matrix and coefficient groups, taking
        // the count to 16 plus 16 plus 12 plus 12 plus 33 plus 2, which is 91.
        result.put("HGyrMeasDelay", new DoubleParameter(0.01, "GYR Measurement delay"));
        result.put("HStrOutputDelay", new DoubleParameter(0.38, "Star Tracker delay time"));


        // The map goes straight to the caller with no copy kept here, so changes a caller makes to
        // it or to its values stay with that caller.
        return result;
    }

    /**
     * Plain value holder for one field definition; the fields are package-private and not final,
     * so any class in this package can read them and change them after construction.
     */
    static class TaskParametersMetaDefinition
    {
        String metaName;
        String description;
        /**
         * In the shown tables, line runs from 6 upward by one per entry in list order, up to 9 for
         * GDR and 45 for GSM.
         */
        int line;
        /**
         * Set to 3 for every entry built in getTaskParametersMetaDefinitions.
         */
        int pos;

        /**
         * Copies the four arguments as given with no checks, so null strings, negative integers or
         * repeated line values would be stored unchanged.
         */
        TaskParametersMetaDefinition(String metaName, String description, int line, int pos)
        {
            this.metaName= metaName;
            this.description=  description;
            this.line=   line;
            this.pos=    pos;
        }
    }
}
