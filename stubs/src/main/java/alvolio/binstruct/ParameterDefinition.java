// Stand-in for the framework's mission database parameter definition: its description.
package alvolio.binstruct;

public class ParameterDefinition {

    private final String description;

    public ParameterDefinition(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
