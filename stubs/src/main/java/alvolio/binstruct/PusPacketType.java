// Stand-in for the framework's packet type of the mission database: its description.
package alvolio.binstruct;

public class PusPacketType {

    private final String description;

    public PusPacketType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
