// Stand-in for the framework's ASCII table reader: loads a text table into a TableDataset, one row
// per line ('#' and blank lines skipped), split by the parser and typed by the template.
package alvolio.ia.io.ascii;

import alvolio.ia.dataset.Column;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.numeric.ArrayData;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Int1d;
import alvolio.ia.numeric.Long1d;
import alvolio.ia.numeric.String1d;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class AsciiTableTool {

    private CsvParser parser = new CsvParser();
    private TableTemplate template;

    public void setParser(CsvParser parser) {
        this.parser = parser;
    }

    public void setTemplate(TableTemplate template) {
        this.template = template;
    }

    public TableDataset load(String path) throws IOException {
        int n = template.getColumnCount();
        ArrayData[] data = new ArrayData[n];
        for (int i = 0; i < n; i++) {
            switch (template.getTypes()[i]) {
                case "Double": data[i] = new Double1d(); break;
                case "Integer": data[i] = new Int1d(); break;
                case "Long": data[i] = new Long1d(); break;
                default: data[i] = new String1d();
            }
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = parser.parse(line);
                if (fields.length < n) {
                    throw new IOException("Line of " + fields.length + " fields for " + n + " columns in " + path + ": " + line);
                }
                for (int i = 0; i < n; i++) {
                    String f = fields[i].trim();
                    switch (template.getTypes()[i]) {
                        case "Double": data[i].appendObject(Double.parseDouble(f)); break;
                        case "Integer": data[i].appendObject(Integer.parseInt(f)); break;
                        case "Long": data[i].appendObject(Long.parseLong(f)); break;
                        default: data[i].appendObject(f);
                    }
                }
            }
        }
        TableDataset table = new TableDataset();
        for (int i = 0; i < n; i++) {
            table.addColumn(template.getNames()[i], new Column(data[i], template.getUnits()[i], null));
        }
        return table;
    }
}
