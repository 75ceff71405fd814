// Stand-in for the framework's CSV line parser: splits one line on the delimiter; a field in
// double quotes may hold the delimiter, and "" stands for a quote inside it.
package alvolio.ia.io.ascii;

import java.util.ArrayList;
import java.util.List;

public class CsvParser {

    private char delimiter = ',';

    public void setDelimiter(char delimiter) {
        this.delimiter = delimiter;
    }

    public String[] parse(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted && c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                field.append(c);
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == delimiter && !quoted) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields.toArray(new String[0]);
    }
}
