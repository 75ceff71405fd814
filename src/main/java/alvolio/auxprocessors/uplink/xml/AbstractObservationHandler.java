package alvolio.auxprocessors.uplink.xml;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This abstract SAX handler dispatches start and end tags to registered
 * callback adapters, which allows for an easy implementation of concrete handlers
 */
abstract class AbstractObservationHandler extends DefaultHandler
{

    private static final Logger LOGGER = Logger.getLogger(AbstractObservationHandler.class.getName());
    private StringBuffer characterAccumulator = null;
    /**
     * Keys are matched against qName, the tag name as written. Tags with no entry are ignored.
     */
    Map<String, StartElementCallbackAdapter> startLookup = new HashMap<>();
    Map<String, EndElementCallbackAdapter> endLookup = new HashMap<>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        // Each scheme element (start-tag) calls the xml observation callback
        StartElementCallbackAdapter startCallbackAdapter = startLookup.get(qName);

        if (startCallbackAdapter != null)
        {
            LOGGER.fine("Processing start-tag with name: " + qName);
            // Do the work
            startCallbackAdapter.execute(attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // Each scheme element (end-tag) calls the xml observation callback
        EndElementCallbackAdapter callbackAdapter = endLookup.get(qName);

        if (callbackAdapter != null)
        {
            LOGGER.fine("Processing end-tag with name: " + qName);
            // Do the work
            callbackAdapter.execute();
        }
    }

    /**
     * SAX may split one element's text into several calls, so text is appended, and only between
     * initAccumulator and nullAccumulator.
     */
    @Override
    public void characters(char[] ch, int start, int length) {

        // Accumulate the VALUES of XSD elements while an accumulator is active
        if (null != characterAccumulator) {
            characterAccumulator.append(String.valueOf(ch, start, length));
        }
    }

    /**
     * The matching end callback must read getNodeContent and then call nullAccumulator, or text
     * from later elements keeps being appended.
     */
    void putDefaultCallbackAdapterForTag(String key)
    {
        // Useful for 'single element-data' xml tags
        startLookup.put(key, new StartElementCallbackAdapter()
        {
            @Override
            public void execute(Attributes attributes)
            {
                initAccumulator();
            }
        });
    }

    /**
     * Only valid after initAccumulator. With a null accumulator this throws NullPointerException.
     */
    String getNodeContent()
    {
        return characterAccumulator.toString();
    }

    void nullAccumulator()
    {
        characterAccumulator = null;
    }

    void initAccumulator()
    {
        characterAccumulator = new StringBuffer();
    }

    /**
     * These helpers throw NumberFormatException on null or malformed text. asBool returns false
     * for anything other than "true", ignoring case.
     */
    long asLong(String str)
    {
        return Long.parseLong(str);
    }

    double asDouble(String str)
    {
        return Double.parseDouble(str);
    }

    int asInt(String str)
    {
        return Integer.parseInt(str);
    }

    boolean asBool(String str)
    {
        return Boolean.parseBoolean(str);
    }

}
