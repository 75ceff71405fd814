/*
 * SAX handler that collects the execution children of a blockExecution element into the columns of
 * an ObservationBlockExecutionDataset. The executions list exists only between a blockExecution
 * start tag and its end tag. Each execution tag in that span adds one BlockExecution. The end tag
 * copies the list into four column arrays in document order, sets the dataset's start and end
 * dates and drops the list. Execution tags outside any blockExecution are ignored.
 */
package alvolio.auxprocessors.uplink.xml;

import alvolio.ia.numeric.Long1d;
import alvolio.ia.numeric.String1d;
import alvolio.ia.obs.auxiliary.uplink.ObservationBlockExecutionDataset;
import alvolio.share.fltdyn.time.FineTime;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Returns A BlockExecution Observation Request Quantities as TableDatasets
 *
 * Note that multiple <executions> can exist for a particular blockExecution tag
 * The implemented solution considers dereferenced blockExecution elements as in a list.
 *
 * <blockExecution id="44708" name="faintRedSed" requestId="44708">
 *    <execution id="117203" name="blockBaseOffPositionExecution" startTime="1300080805464" endTime="1300080832867"/>
 *    <execution id="117204" name="dummyScienceExecution" startTime="1300080828559" endTime="1300080832723"/>
 * </blockExecution>
 */
public class BlockExecutionHandler extends AbstractObservationHandler
{
    private static final String ELEMENT_BLOCK_EXECUTION = "blockExecution";
    private static final String ELEMENT_EXECUTION = "execution";
    private ArrayList<BlockExecution> executions = null;
    /**
     * Created once per handler and filled by blockExecutionEnd. Each blockExecution end tag sets
     * the four columns again from that block's executions.
     */
    private ObservationBlockExecutionDataset obe = null;

    public BlockExecutionHandler()
    {
        super();
        obe = new ObservationBlockExecutionDataset();
        initStartElementAdapters();
        initEndElementAdapters();
    }

    ObservationBlockExecutionDataset getObservationBlockExecutionDataset()
    {
        return obe;
    }

    private void initStartElementAdapters()
    {
        startLookup.put(ELEMENT_BLOCK_EXECUTION, new StartElementCallbackAdapter()
        {
            @Override
            public void execute(Attributes attributes) {blockExecutionStart(attributes);}
        });
        startLookup.put(ELEMENT_EXECUTION, new StartElementCallbackAdapter() {
            @Override
            public void execute(Attributes attributes) {
                executionStart(attributes);
            }
        });
    }

    private void initEndElementAdapters()
    {
        endLookup.put(ELEMENT_BLOCK_EXECUTION, new EndElementCallbackAdapter() {
            @Override
            public void execute() {blockExecutionEnd();}
        });
    }

    private void blockExecutionStart(Attributes attributes)
    {
        // A fresh list per blockExecution, so executions of an earlier block are not carried into
        // the next one.
        executions = new ArrayList<>();
    }

    private void executionStart(Attributes attributes)
    {
        if (executions != null)
        {
            // A missing attribute gives null from getValue, and Long.parseLong then throws
            // NumberFormatException, which stops the parse.
            long id = asLong(attributes.getValue("id"));
            String name = attributes.getValue("name");
            long startTime = asLong(attributes.getValue("startTime"));
            long endTime = asLong(attributes.getValue("endTime"));
            executions.add(new BlockExecution(id, name, startTime, endTime));
        }
    }

    private void blockExecutionEnd()
    {
        if (executions != null)
        {
            Long1d id_ = new Long1d();
            String1d name_ = new String1d();
            Long1d startTime_ = new Long1d();
            Long1d endTime_ = new Long1d();


            // Row i of every column comes from the i-th execution tag, so the four columns always
            // have the same length.
            for (BlockExecution execution : executions)
            {
                id_.append(execution.getId());
                name_.append(execution.getName());
                startTime_.append(execution.getStartTime());
                endTime_.append(execution.getEndTime());
            }

            obe.getColumn("bbid").setData(id_);
            obe.getColumn("bbName").setData(name_);
            obe.getColumn("bbStartTime").setData(startTime_);
            obe.getColumn("bbEndTime").setData(endTime_);

            // An empty blockExecution still writes empty columns but leaves the dates as they
            // were.
            if (startTime_.getSize() > 0)
            {
                // Dates come from the first execution's start and the last execution's end in
                // document order, not from a minimum or maximum. For the example above, the start
                // is 1300080805464 and the end is 1300080832723, although the first execution ends
                // later, at 1300080832867.
                obe.setStartDate(new FineTime(startTime_.get(0)));
                obe.setEndDate(new FineTime(endTime_.get(endTime_.getSize()-1)));
            }
        }
        // Reset even when no list existed, so a later execution tag without an enclosing
        // blockExecution is skipped.
        executions = null;
    }

    /**
     * Immutable holder for one execution tag's attributes until its block's end tag is reached.
     */
    private static class BlockExecution {

        private final long id;
        private final String name;
        private final long startTime;
        private final long endTime;

        private BlockExecution(long id, String name, long startTime, long endTime) {
            this.id = id;
            this.name = name;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        private long getId()
        {
            return id;
        }
        private String getName()
        {
            return name;
        }
        private long getStartTime()
        {
            return startTime;
        }
        private long getEndTime()
        {
            return endTime;
        }
    }
}
