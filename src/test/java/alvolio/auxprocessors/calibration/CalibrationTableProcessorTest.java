/*
 * Runs CalibrationTableProcessor on a directory tree of calibration XML files and reads back the
 * context product it stores. Each subdirectory names a mission configuration, and each of its .xml
 * files becomes a CompositeDataset keyed by its instrument meta value. The pool directory and
 * store name are set once as system properties, so the processor writes to the same temporary pool
 * that ProductUtils later loads from. Further tests cover the tag property override and a broken
 * file making getProduct fail.
 */
package alvolio.auxprocessors.calibration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.util.ProductUtils;
import alvolio.ia.dataset.CompositeDataset;
import alvolio.ia.dataset.Product;
import alvolio.ia.dataset.StringParameter;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.obs.auxiliary.calibration.CalibrationTableContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CalibrationTableProcessorTest {

    @TempDir
    static Path pool;

    @BeforeAll
    static void store() {
        System.setProperty("hcss.ia.pal.pool.dir", pool.toString());
        System.setProperty("hcss.auxprocessors.store", "calibration");
    }

    /**
     * Writes a minimal table with one instrument meta and a gain column holding the given
     * space-separated values. It creates the directory first, so configuration folders come into
     * being as they are first used.
     */
    static Path table(Path dir, String file, String instrument, String gains) throws IOException {
        Files.createDirectories(dir);
        return Files.writeString(dir.resolve(file), "<calibrationTable><meta name=\"instrument\">" + instrument
                + "</meta><table name=\"gain\"><column name=\"gain\" unit=\"V/Jy\">" + gains
                + "</column></table></calibrationTable>");
    }

    @Test
    void writesOneContextWithEveryConfigurationAndItsTablesByInstrument(@TempDir Path in) throws Exception {
        table(in.resolve("MC_A"), "phot.xml", "PHOT", "0.98 1.01");
        table(in.resolve("MC_A"), "spec.xml", "SPEC", "2.5");
        table(in.resolve("MC_B"), "phot.xml", "PHOT", "0.5");
        // A non-XML file inside a configuration and an XML file at the top level. The key
        // assertion below, only MC_A and MC_B, shows that neither becomes a configuration or a
        // table.
        Files.writeString(in.resolve("MC_B").resolve("notes.txt"), "not a table");
        table(in, "stray.xml", "STRAY", "9");

        CalibrationTableProcessor.main(new String[] {in.toString()});

        // Loaded under the default tag, which the next test confirms is LATEST_CAL_TABLE_PRODUCT.
        Product ctx = ProductUtils.loadProduct("LATEST_CAL_TABLE_PRODUCT");
        assertEquals(CalibrationTableContext.class, ctx.getClass());
        assertEquals(Set.of("MC_A", "MC_B"), ctx.getSets().keySet());
        CompositeDataset a = (CompositeDataset) ctx.get("MC_A");
        // Each configuration dataset records its directory name in a missionConfiguration meta
        // entry.
        assertEquals("MC_A", ((StringParameter) a.getMeta().get("missionConfiguration")).getString());
        assertEquals(Set.of("PHOT", "SPEC"), a.getSets().keySet());
        assertEquals(Set.of("PHOT"), ((CompositeDataset) ctx.get("MC_B")).getSets().keySet());
        CompositeDataset phot = (CompositeDataset) ((CompositeDataset) ctx.get("MC_B")).get("PHOT");
        TableDataset gain = (TableDataset) phot.get("gain");
        // MC_B's PHOT gain is 0.5, not MC_A's 0.98, so the same instrument name in different
        // configurations is kept apart.
        assertEquals(0.5, ((Double1d) gain.getColumn("gain").getData()).get(0));
    }

    @Test
    void tagSettingReplacesTheDefaultTag() {
        assertEquals("LATEST_CAL_TABLE_PRODUCT", CalibrationTableProcessor.getTag());
        System.setProperty("hcss.auxprocessors.calibration.tag", "CAL_TEST");
        // The property is cleared in finally so that later tests asking for the tag see the
        // default again.
        try {
            assertEquals("CAL_TEST", CalibrationTableProcessor.getTag());
        } finally {
            System.clearProperty("hcss.auxprocessors.calibration.tag");
        }
    }

    @Test
    void aTableThatCannotBeReadStopsTheProduct(@TempDir Path in) throws Exception {
        Path good = table(in, "phot.xml", "PHOT", "1");
        Path broken = Files.writeString(in.resolve("broken.xml"), "<calibrationTable><meta name=\"instrument\">X");
        // getProduct takes the configuration name followed by table file paths. With the good file
        // listed before the broken one, a single unreadable table still fails the whole call.
        assertThrows(AuxException.class,
                () -> new CalibrationTableProcessor().getProduct("MC", good.toString(), broken.toString()));
    }
}
