/*
 * Checks that UplinkTreeProcessor turns each operational day's observation XML files, together
 * with the proposal XML each one points to, into an UplinkProductTree stored as
 * LATEST_UPLINK_PRODUCT_TREE_<od>. setUp points the pools, the store and both input folders at a
 * temp folder. It writes one observation for OD 650 under obs/650 and its proposal 77 as
 * prop/77.xml. The first test takes the ODs from a stored OD summary; the second passes them as an
 * argument and checks how that argument is parsed.
 */
package alvolio.auxprocessors.uplink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import alvolio.auxprocessors.tod.OdSummaryProcessor;
import alvolio.auxprocessors.util.ProductUtils;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.obs.auxiliary.uplink.ObservationRequestDataset;
import alvolio.ia.obs.auxiliary.uplink.UplinkProduct;
import alvolio.ia.obs.auxiliary.uplink.UplinkProductTree;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UplinkTreeProcessorTest {

    /**
     * The fixture's proposal id 77 matches prop/77.xml. Its two executions become two table rows,
     * and its endDate 4000 and slewStartTime 1000 give the expected duration.
     */
    private static final String OBSERVATION = "<observation id=\"1342190001\" od=\"650\">"
        + "<endDate>4000</endDate><slewStartTime>1000</slewStartTime>"
        + "<observationRequest id=\"44708\"><title>M51 map</title><raJ2000>202.47</raJ2000>"
        + "<chopperAvoidAngles><angle>10.0</angle><angle>20.0</angle></chopperAvoidAngles>"
        + "<constraints><constraint name=\"c1\" type=\"chain\"><info> follow c2 </info></constraint></constraints>"
        + "<proposal id=\"77\" proposalId=\"OT1_abc_1\" version=\"3\"/>"
        + "<doubleParameters><parameter name=\"speed\" value=\"20.5\"/></doubleParameters>"
        + "<stringParameters><parameter name=\"band\" value=\"blue\"/><parameter name=\"mode\" value=\"x\"/></stringParameters>"
        + "</observationRequest><blockExecution id=\"44708\" name=\"faintRedSed\" requestId=\"44708\">"
        + "<execution id=\"117203\" name=\"off\" startTime=\"1300080805464\" endTime=\"1300080832867\"/>"
        + "<execution id=\"117204\" name=\"sci\" startTime=\"1300080828559\" endTime=\"1300080832723\"/>"
        + "</blockExecution></observation>";

    /**
     * Both proposer and technicalEvaluation have a comment element, so the two must be mapped to
     * different keys.
     */
    private static final String PROPOSAL = "<proposal><title>Spiral arms</title>"
        + "<proposer><userName>jdoe</userName><comment>first try</comment></proposer>"
        + "<technicalEvaluation><evaluation>2</evaluation><comment>feasible</comment></technicalEvaluation>"
        + "<coinvestigators><coinvestigator lastName=\"Smith\"/><coinvestigator lastName=\"Jones\"/></coinvestigators>"
        + "</proposal>";

    @TempDir
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        System.setProperty("hcss.ia.pal.pool.dir", dir.resolve("pools").toString());
        System.setProperty("hcss.auxprocessors.store", "test");
        System.setProperty("hcss.auxprocessors.observation.input_dir", dir.resolve("obs").toString());
        System.setProperty("hcss.auxprocessors.proposal.input_dir", dir.resolve("prop").toString());
        Files.createDirectories(dir.resolve("obs/650"));
        Files.createDirectories(dir.resolve("prop"));
        Files.writeString(dir.resolve("obs/650/1342190001.xml"), OBSERVATION);
        Files.writeString(dir.resolve("prop/77.xml"), PROPOSAL);
    }

    /**
     * String.valueOf turns a missing key into the text "null" and lets numeric metadata be
     * compared as text, such as "3000".
     */
    private String value(alvolio.ia.dataset.Dataset dataset, String key) {
        return String.valueOf(dataset.getMeta().get(key));
    }

    @Test
    void odsOfTheStoredSummaryBecomeUplinkTrees() throws Exception {
        Path tod = Files.writeString(dir.resolve("tod.txt"),
            "650 2010-02-18T10:00:00Z 2010-02-19T10:00:00Z\n651 2010-02-19T10:00:00Z 2010-02-20T10:00:00Z\n");
        OdSummaryProcessor.main(new String[] {tod.toString()});

        // With no arguments, the ODs are read from the summary stored just above, which holds 650
        // and 651.
        UplinkTreeProcessor.main(new String[0]);

        UplinkProductTree tree = (UplinkProductTree) ProductUtils.loadProduct("LATEST_UPLINK_PRODUCT_TREE_650");
        UplinkProduct product = tree.getRefs().get("1342190001");
        ObservationRequestDataset request = product.getObservationRequestDataset();
        assertEquals("M51 map", value(request, "title"));
        // 3000 is endDate 4000 minus slewStartTime 1000.
        assertEquals("3000", value(request, "duration"));
        // The info text " follow c2 " is trimmed, and constraint keys are numbered from 1.
        assertEquals("follow c2", value(request, "constraintInfo1"));
        // Angles are numbered from 1, so the second angle, 20.0, is chopperAvoidanceAngle2.
        assertEquals("20.0", value(request, "chopperAvoidanceAngle2"));
        TableDataset strings = (TableDataset) request.getSets().get("stringParameter");
        // The table has one row per parameter in document order, with the name in column 0 and the
        // value in column 1; row 1 is the second parameter, "mode".
        assertEquals("mode", strings.getValueAt(1, 0));
        assertEquals("x", strings.getValueAt(1, 1));
        // The double parameter's value is stored as the number 20.5, not as text.
        assertEquals(20.5, ((TableDataset) request.getSets().get("doubleParameter")).getValueAt(0, 1));
        // pi comes from the proposer's userName, and proposalCoI2 from the second coinvestigator's
        // lastName.
        assertEquals("jdoe", value(product.getProposalDataset(), "pi"));
        assertEquals("first try", value(product.getProposalDataset(), "proposerComment"));
        assertEquals("feasible", value(product.getProposalDataset(), "technicalEvalComment"));
        assertEquals("Jones", value(product.getProposalDataset(), "proposalCoI2"));
        // obsRequestId is the observationRequest id, 44708, and not the proposal id 77.
        assertEquals("44708", value(product.getProposalDataset(), "obsRequestId"));
        assertEquals(2, product.getObservationBlockExecutionDataset().getRowCount());
        // The end date is the endTime of the last-listed execution ("sci"), even though the first
        // one ends later (…832867).
        assertEquals(1300080832723L, product.getObservationBlockExecutionDataset().getEndDate().microsecondsSince1958());
        // OD 651 has no observation folder, so no tree is stored for it.
        assertNull(ProductUtils.loadProduct("LATEST_UPLINK_PRODUCT_TREE_651"));
    }

    @Test
    void odArgumentsAreOneListOrRange() throws Exception {
        // No summary is stored in this test, so the ODs come only from the comma list; 649 has no
        // observations, and 650's tree holds its one observation.
        UplinkTreeProcessor.main(new String[] {"649,650"});
        assertEquals(1, ((UplinkProductTree) ProductUtils.loadProduct("LATEST_UPLINK_PRODUCT_TREE_650")).getRefs().size());

        // Mixing a range with a list, giving a negative OD, or giving a non-numeric entry each
        // throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> UplinkTreeProcessor.main(new String[] {"650..651,653"}));
        assertThrows(IllegalArgumentException.class, () -> UplinkTreeProcessor.main(new String[] {"-650"}));
        assertThrows(IllegalArgumentException.class, () -> UplinkTreeProcessor.main(new String[] {"650,x"}));
    }
}
