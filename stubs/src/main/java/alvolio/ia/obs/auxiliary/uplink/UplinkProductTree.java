// Stand-in for the framework's uplink product tree of one OD: its uplink products by obsid.
package alvolio.ia.obs.auxiliary.uplink;

import alvolio.ia.dataset.LongParameter;
import alvolio.ia.dataset.Product;

import java.util.LinkedHashMap;
import java.util.Map;

public class UplinkProductTree extends Product {

    private static final long serialVersionUID = 1L;

    private final Map<String, UplinkProduct> refs = new LinkedHashMap<>();

    public void setOdNumber(int odNumber) {
        getMeta().set("odNumber", new LongParameter(odNumber));
    }

    public void setUplinkProduct(UplinkProduct product) {
        refs.put(String.valueOf(product.getObsid()), product);
    }

    public Map<String, UplinkProduct> getRefs() {
        return refs;
    }
}
