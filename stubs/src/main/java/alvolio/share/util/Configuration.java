// Stand-in for the framework's settings: reads the properties file named by the system property
// property.path; Java system properties take precedence over the file.
package alvolio.share.util;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class Configuration {

    private static Properties fileProperties;

    private Configuration() {
    }

    /**
     * Loads the settings file if not done yet; the class, arguments and program name are not used.
     */
    public static void initialize(Class<?> program, String[] args, String name) {
        properties();
    }

    public static boolean hasProperty(String name) {
        return System.getProperty(name) != null || properties().getProperty(name) != null;
    }

    public static String getProperty(String name) {
        if (!hasProperty(name)) {
            throw new ConfigurationException("Property not set: " + name);
        }
        return System.getProperty(name, properties().getProperty(name)).trim();
    }

    public static String getProperty(String name, String defaultValue) {
        return hasProperty(name) ? getProperty(name) : defaultValue;
    }

    /** False when the property is not set. */
    public static boolean getBoolean(String name) {
        return hasProperty(name) && Boolean.parseBoolean(getProperty(name));
    }

    public static String getFileProperty(String name) {
        return getProperty(name);
    }

    /** The items of a comma-separated property value. */
    public static List<String> getList(String name) {
        List<String> items = new ArrayList<>();
        for (String item : getProperty(name).split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    private static synchronized Properties properties() {
        if (fileProperties == null) {
            Properties loaded = new Properties();
            String path = System.getProperty("property.path");
            if (path != null) {
                try (Reader reader = new FileReader(path)) {
                    loaded.load(reader);
                } catch (IOException e) {
                    throw new ConfigurationException("Cannot read settings file " + path, e);
                }
            }
            fileProperties = loaded;
        }
        return fileProperties;
    }
}
