/*
 * Checks how CalibrationTableHandler turns an XML calibration table file into a CompositeDataset.
 * Meta elements become string parameters with surrounding spaces trimmed. Each table element
 * becomes a TableDataset whose columns hold whitespace-separated doubles and an optional unit. One
 * handler reads two files in turn, which shows that no meta or tables carry over from one file to
 * the next. A second test expects AuxException for an unclosed document, a non-numeric column
 * value and a file that does not exist.
 */
package alvolio.auxprocessors.calibration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import alvolio.auxprocessors.AuxException;
import alvolio.ia.dataset.CompositeDataset;
import alvolio.ia.dataset.StringParameter;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.numeric.Double1d;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CalibrationTableHandlerTest {

    @Test
    void readsMetaAsStringsAndEachTableAsColumnsOfDoubles(@TempDir Path dir) throws Exception {
        // The instrument value has spaces around it, the pixel column splits on spaces and a
        // newline, and the gain column uses a tab and exponent notation. The assertions below
        // therefore show trimming and that any whitespace separates values. The dark table's empty
        // column gives a table of zero rows.
        Path first = Files.writeString(dir.resolve("a.xml"), "<?xml version=\"1.0\"?>\n<calibrationTable>\n"
                + "  <meta name=\"instrument\"> PHOT </meta>\n  <meta name=\"version\">3</meta>\n"
                + "  <table name=\"gain\">\n    <column name=\"pixel\">1 2\n 3</column>\n"
                + "    <column name=\"gain\" unit=\"V/Jy\">0.98\t1.01 1e0</column>\n  </table>\n"
                + "  <table name=\"dark\"><column name=\"level\"></column></table>\n</calibrationTable>\n");
        Path second = Files.writeString(dir.resolve("b.xml"),
                "<calibrationTable><meta name=\"instrument\">SPEC</meta></calibrationTable>");
        CalibrationTableHandler handler = new CalibrationTableHandler();

        CompositeDataset table = handler.getCalibrationTable(first.toFile());
        assertEquals("PHOT", ((StringParameter) table.getMeta().get("instrument")).getString());
        assertEquals("3", ((StringParameter) table.getMeta().get("version")).getString());
        // List.copyOf keeps the key iteration order, so this asserts that tables come out in
        // document order, gain before dark.
        assertEquals(List.of("gain", "dark"), List.copyOf(table.getSets().keySet()));
        TableDataset gain = (TableDataset) table.get("gain");
        assertArrayEquals(new double[] {1, 2, 3}, ((Double1d) gain.getColumn("pixel").getData()).toArray());
        // A column with no unit attribute reports a null unit rather than an empty string.
        assertNull(gain.getColumn("pixel").getUnit());
        assertArrayEquals(new double[] {0.98, 1.01, 1}, ((Double1d) gain.getColumn("gain").getData()).toArray());
        assertEquals("V/Jy", gain.getColumn("gain").getUnit());
        assertEquals(0, ((TableDataset) table.get("dark")).getRowCount());

        // the same handler starts afresh on the next file
        CompositeDataset next = handler.getCalibrationTable(second.toFile());
        assertEquals("SPEC", ((StringParameter) next.getMeta().get("instrument")).getString());
        // The version key seen in the first file must be absent, so meta is rebuilt per call
        // rather than accumulated on the handler.
        assertFalse(next.getMeta().containsKey("version"));
        assertEquals(0, next.getSets().size());
    }

    @Test
    void aFileThatCannotBeReadEndsInAnAuxException(@TempDir Path dir) throws Exception {
        CalibrationTableHandler handler = new CalibrationTableHandler();
        // The document stops inside an element, so it cannot be parsed as XML.
        Path unclosed = Files.writeString(dir.resolve("unclosed.xml"), "<calibrationTable><meta name=\"instrument\">X");
        // The second value, "two", cannot be read as a double, so a well-formed file still fails
        // on its column contents.
        Path badNumber = Files.writeString(dir.resolve("number.xml"),
                "<calibrationTable><table name=\"t\"><column name=\"c\">1 two</column></table></calibrationTable>");
        assertThrows(AuxException.class, () -> handler.getCalibrationTable(unclosed.toFile()));
        assertThrows(AuxException.class, () -> handler.getCalibrationTable(badNumber.toFile()));
        assertThrows(AuxException.class, () -> handler.getCalibrationTable(dir.resolve("missing.xml").toFile()));
    }
}
