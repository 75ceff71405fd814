// Stand-in for the framework's composite dataset: metadata and named child datasets.
package alvolio.ia.dataset;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompositeDataset extends Dataset {

    private static final long serialVersionUID = 1L;

    private final Map<String, Dataset> sets = new LinkedHashMap<>();

    public Map<String, Dataset> getSets() {
        return sets;
    }

    public void set(String name, Dataset dataset) {
        sets.put(name, dataset);
    }

    public Dataset get(String name) {
        return sets.get(name);
    }
}
