/*
 * SAX handler that fills one ObservationSummary from an observation xml. The observation start tag
 * supplies the id and OD number from its attributes. The text of startDate, endDate, slewStartTime
 * and instrumentModelName is collected through the shared character accumulator between each
 * element's start and end tag. The three times wait in handler fields and only reach the summary
 * when the observation end tag is seen, after which the fields return to -1.
 */
package alvolio.auxprocessors.uplink.xml;

import org.xml.sax.Attributes;

/**
 * Returns an observation summary
 */
public class ObservationHandler extends AbstractObservationHandler
{
    private static final String ELEMENT_OBSERVATION = "observation";
    private static final String ELEMENT_ENDDATE = "endDate";
    private static final String ELEMENT_STARTDATE = "startDate";
    private static final String ELEMENT_SLEW_START = "slewStartTime";
    private static final String ELEMENT_INSTRUMENT = "instrumentModelName";

    /**
     * -1 marks a time whose element has not been seen since the last observation end tag, and it
     * is copied into the summary unchanged if the element is absent.
     */
    private long startTime = -1;
    private long endTime = -1;
    private long slewStartTime = -1;
    private ObservationHandler.ObservationSummary summary = null;

    public ObservationHandler()
    {
        super();
        // One summary per handler, so a second observation element in the same document overwrites
        // its fields.
        summary = new ObservationHandler.ObservationSummary();
        initStartElementAdapters();
        initEndElementAdapters();
    }

    public ObservationHandler.ObservationSummary getObservationSummary()
    {
        return summary;
    }

    private void initStartElementAdapters()
    {
        startLookup.put(ELEMENT_OBSERVATION, new StartElementCallbackAdapter()
        {
            @Override
            public void execute(Attributes attributes) {observationStart(attributes);}
        });

        // Add default callbackAdapters for these elements to start accumulating
        putDefaultCallbackAdapterForTag(ELEMENT_STARTDATE);
        putDefaultCallbackAdapterForTag(ELEMENT_ENDDATE);
        putDefaultCallbackAdapterForTag(ELEMENT_SLEW_START);
        putDefaultCallbackAdapterForTag(ELEMENT_INSTRUMENT);
    }

    private void initEndElementAdapters()
    {
        endLookup.put(ELEMENT_OBSERVATION, new EndElementCallbackAdapter() {
            @Override
            public void execute() {observationEnd();}
        });
        endLookup.put(ELEMENT_STARTDATE, new EndElementCallbackAdapter() {
            @Override
            public void execute() {
                // Long.parseLong does not trim, so surrounding whitespace or a line break inside
                // the element throws NumberFormatException.
                startTime = asLong(getNodeContent());
                // Clearing the accumulator stops characters() from collecting text outside the
                // tracked elements.
                nullAccumulator();
            }
        });
        endLookup.put(ELEMENT_ENDDATE, new EndElementCallbackAdapter() {
            @Override
            public void execute() {
                endTime = asLong(getNodeContent());
                nullAccumulator();
            }
        });
        endLookup.put(ELEMENT_SLEW_START, new EndElementCallbackAdapter() {
            @Override
            public void execute() {
                slewStartTime = asLong(getNodeContent());
                nullAccumulator();
            }
        });
        endLookup.put(ELEMENT_INSTRUMENT, new EndElementCallbackAdapter() {
            @Override
            public void execute() {
                // Unlike the times, the instrument goes straight into the summary and is not reset
                // at the observation end.
                summary.setInstrument(getNodeContent());
                nullAccumulator();
            }
        });
    }

    private void observationStart(Attributes attributes)
    {
        // Both attributes are required, because a missing one gives null and Long.parseLong then
        // throws NumberFormatException.
        summary.setId(asLong(attributes.getValue("id")));
        summary.setOdNumber(asLong(attributes.getValue("od")));
    }

    private void observationEnd()
    {
        // A date element that appears after the observation end tag is kept in the fields but
        // never reaches the summary.
        this.summary.setStartTime(startTime);
        this.summary.setEndTime(endTime);
        this.summary.setSlewStartTime(slewStartTime);
        resetTimes();
    }

    private void resetTimes()
    {
        startTime = -1;
        endTime = -1;
        slewStartTime = -1;
    }

    /**
     * Setters are private, so only the enclosing handler can fill it, and callers get read-only
     * access through the getters.
     */
    public static class ObservationSummary
    {
        private long id;
        private long odNumber;
        private long startTime;
        private long endTime;
        private long slewStartTime;
        private String instrument;

        private ObservationSummary()
        {
        }

        private void setId(long id_)
        {
            this.id = id_;
        }
        public long getId()
        {
            return id;
        }

        private void setOdNumber(long odNumber_)
        {
            this.odNumber = odNumber_;
        }
        public long getOdNumber()
        {
            return odNumber;
        }

        private void setStartTime(long startTime_)
        {
            this.startTime = startTime_;
        }
        public long getStartTime()
        {
            return startTime;
        }

        private void setEndTime(long endTime_)
        {
            this.endTime = endTime_;
        }
        public long getEndTime()
        {
            return endTime;
        }

        private void setSlewStartTime(long slewStartTime_)
        {
            this.slewStartTime = slewStartTime_;
        }
        public long getSlewStartTime()
        {
            return slewStartTime;
        }

        public String getInstrument()
        {
            return instrument;
        }

        private void setInstrument(String instrument_)
        {
            this.instrument = instrument_;
        }
    }
}
