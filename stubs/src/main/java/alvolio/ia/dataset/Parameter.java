// Stand-in for the framework's metadata parameter: a value with an optional description.
package alvolio.ia.dataset;

import java.io.Serializable;

public class Parameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object value;
    private final String description;

    public Parameter(Object value, String description) {
        this.value = value;
        this.description = description;
    }

    public Object getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
