// Stand-in for the framework's metadata: named parameters in insertion order.
package alvolio.ia.dataset;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MetaData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Parameter> parameters = new LinkedHashMap<>();

    public void set(String name, Parameter parameter) {
        parameters.put(name, parameter);
    }

    public Parameter get(String name) {
        return parameters.get(name);
    }

    public boolean containsKey(String name) {
        return parameters.containsKey(name);
    }

    public Set<String> keySet() {
        return parameters.keySet();
    }
}
