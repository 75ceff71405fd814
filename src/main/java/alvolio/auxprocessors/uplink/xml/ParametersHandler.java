/*
 * Reads XML blocks of typed parameters (boolean, double, long, int and string) and writes each
 * block into the observation request dataset as two columns of one table. The constructor
 * registers start and end callbacks, keyed by element name, in the inherited lookup tables. A
 * block's start element sets that block's type flag and creates a fresh name column and value
 * column. Each nested parameter element then appends its name attribute and its converted value
 * attribute. The block's end element stores both columns and clears the flag, so parameter
 * elements are expected only inside a block.
 */
package alvolio.auxprocessors.uplink.xml;

import alvolio.ia.dataset.Column;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.numeric.ArrayData;
import alvolio.ia.numeric.Bool1d;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Int1d;
import alvolio.ia.numeric.Long1d;
import alvolio.ia.numeric.String1d;
import alvolio.ia.obs.auxiliary.uplink.ObservationRequestDataset;

import org.xml.sax.Attributes;

/**
 * Parses observing parameters and completes the observation request dataset with them.
 */
public class ParametersHandler extends AbstractObservationHandler {

    private static final String ELEMENT_BOOL_PARAM = "booleanParameters";
    private static final String ELEMENT_DOUBLE_PARAM = "doubleParameters";
    private static final String ELEMENT_LONG_PARAM = "longParameters";
    private static final String ELEMENT_INT_PARAM = "intParameters";
    private static final String ELEMENT_STRING_PARAM = "stringParameters";

    private static final String ELEMENT_PARAMETER = "parameter";

    /**
     * Dataset whose tables receive the columns; the tables named in the end handlers must already
     * be present in its sets.
     */
    private ObservationRequestDataset ord = null;

    /**
     * Names of the parameters in the open block, shared by all five types; it is non-null only
     * between a block's start and end elements.
     */
    private String1d paramName = null;
    private Bool1d booleans = null;
    private Double1d doubles = null;
    private Long1d longs = null;
    private Int1d integers = null;
    private String1d strings = null;

    /**
     * Type flags that tell parameterStart which value array to append to; the flag of the open
     * block is set at its start and cleared at its end.
     */
    private boolean isBoolean = false;
    private boolean isDouble = false;
    private boolean isLong = false;
    private boolean isInteger = false;
    private boolean isString = false;

    /**
     * Constructs the parameter handler with the request dataset.
     * @param ord observation request dataset
     */
    public ParametersHandler(ObservationRequestDataset ord) {
        super();
        this.ord = ord;

        // Both lookups are filled here, so every callback is in place before any parse event is
        // dispatched.
        initStartElementAdapters();
        initEndElementAdapters();
    }

    private void initStartElementAdapters() {

        startLookup.put(ELEMENT_BOOL_PARAM, new StartElementCallbackAdapter() {
            @Override
            public void execute(Attributes attributes) {

                isBoolean = true;
                paramName = new String1d();
                booleans = new Bool1d();
            }
        });

        startLookup.put(ELEMENT_DOUBLE_PARAM, new StartElementCallbackAdapter() {
            @Override
            public void execute(Attributes attributes) {

                isDouble = true;
                paramName = new String1d();
                doubles = new Double1d();
            }
        });


        startLookup.put(ELEMENT_LONG_PARAM, new StartElementCallbackAdapter() {
            @Override
            public void execute(Attributes attributes) {

                isLong = true;
                paramName = new String1d();
                longs = new Long1d();
            }
        });

        startLookup.put(ELEMENT_INT_PARAM, new StartElementCallbackAdapter() {
            @Override
            public void execute(Attributes attributes) {

                isInteger = true;
                paramName = new String1d();
                integers = new Int1d();
            }
        });

        startLookup.put(ELEMENT_STRING_PARAM, new StartElementCallbackAdapter() {
            @Override
            public void execute(Attributes attributes) {

                isString = true;
                paramName = new String1d();
                strings = new String1d();
            }
        });

        // Parameter elements carry their data in attributes only, so they need no end callback.
        startLookup.put(ELEMENT_PARAMETER, new StartElementCallbackAdapter() {
            @Override
            public void execute(Attributes attributes) {

                parameterStart(attributes);
            }
        });
    }

    /**
     * Initialises adapters for handling end element events.
     */
    private void initEndElementAdapters() {

        endLookup.put(ELEMENT_BOOL_PARAM, new EndElementCallbackAdapter() {
            @Override
            public void execute() {

                booleanParametersEnd();
            }
        });
        endLookup.put(ELEMENT_DOUBLE_PARAM, new EndElementCallbackAdapter() {
            @Override
            public void execute() {

                doubleParametersEnd();
            }
        });
        endLookup.put(ELEMENT_LONG_PARAM, new EndElementCallbackAdapter() {
            @Override
            public void execute() {

                longParametersEnd();
            }
        });
        endLookup.put(ELEMENT_INT_PARAM, new EndElementCallbackAdapter() {
            @Override
            public void execute() {

                intParametersEnd();
            }
        });
        endLookup.put(ELEMENT_STRING_PARAM, new EndElementCallbackAdapter() {
            @Override
            public void execute() {

                stringParametersEnd();
            }
        });
    }

    /**
     * Replaces the named column of the named table with a new Column wrapping the array; the set
     * found under the table name must be a TableDataset or the cast throws ClassCastException.
     */
    private void setData(String tableName, String columnName, ArrayData data) {

        ((TableDataset)ord.getSets().get(tableName)).setColumn(columnName, new Column(data));
    }

    /**
     * Handles the end of a block of boolean parameters in the XML.
     */
    private void booleanParametersEnd() {

        // Names and values were appended in step, so row i of the name column pairs with row i of
        // the value column.
        setData("booleanParameter", "paramName", paramName);
        setData("booleanParameter", "boolParamVal", booleans);
        isBoolean = false;
        paramName = null;
    }

    private void doubleParametersEnd() {

        setData("doubleParameter", "paramName", paramName);
        setData("doubleParameter", "doubleParamVal", doubles);
        isDouble = false;
        paramName = null;
    }

    private void longParametersEnd() {

        setData("longParameter", "paramName", paramName);
        setData("longParameter", "longParamVal", longs);
        isLong = false;
        paramName = null;
    }

    private void intParametersEnd() {

        setData("integerParameter", "paramName", paramName);
        setData("integerParameter", "intParamVal", integers);
        isInteger = false;
        paramName = null;
    }

    private void stringParametersEnd() {

        setData("stringParameter", "paramName", paramName);
        setData("stringParameter", "stringParamVal", strings);
        isString = false;
        paramName = null;
    }

    /**
     * Appends the name attribute to the shared name column and the value attribute, converted for
     * the open block's type, to that type's array. Inside doubleParameters, a parameter with name
     * "x" and value "1.5" adds "x" to paramName and 1.5 to doubles. Inside a single block only
     * that block's flag is set, so each name receives exactly one value.
     */
    private void parameterStart(Attributes attributes) {

        String name = attributes.getValue("name");
        String value = attributes.getValue("value");

        paramName.append(name);

        if(isBoolean) {

            booleans.append(asBool(value));
        }

        if(isDouble) {

            doubles.append(asDouble(value));
        }

        if(isLong) {

            longs.append(asLong(value));
        }

        if(isInteger) {

            integers.append(asInt(value));
        }

        if (isString) {

            // String values are stored as they appear in the attribute, with no conversion.
            strings.append(value);
        }
    }
}
