// Stand-in for the framework's mission database parameter identifier: the parameter's name.
package alvolio.binstruct;

public class MibParameterId {

    private final String name;

    public MibParameterId(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
