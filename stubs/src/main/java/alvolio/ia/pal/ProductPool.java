// Stand-in for the framework's product pool: a local pool in one folder, each product serialized
// to <n>.ser under the URN urn:<pool>:<product class>:<n>, the tags in tags.properties.
package alvolio.ia.pal;

import alvolio.ia.dataset.Product;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.NoSuchElementException;
import java.util.Properties;

public class ProductPool {

    private final String name;
    private final File dir;

    public ProductPool(String name, File dir) {
        this.name = name;
        this.dir = dir;
    }

    public synchronized String save(Product product) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create pool folder " + dir);
        }
        int n = 1;
        while (new File(dir, n + ".ser").exists()) {
            n++;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, n + ".ser")))) {
            out.writeObject(product);
        }
        return "urn:" + name + ":" + product.getClass().getName() + ":" + n;
    }

    public Product load(String urn) throws IOException {
        File file = new File(dir, urn.substring(urn.lastIndexOf(':') + 1) + ".ser");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (Product) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("Cannot read " + urn, e);
        }
    }

    public synchronized void setTag(String tag, String urn) throws IOException {
        Properties tags = tags();
        tags.setProperty(tag, urn);
        try (OutputStream out = new FileOutputStream(new File(dir, "tags.properties"))) {
            tags.store(out, null);
        }
    }

    /**
     * @throws NoSuchElementException if no product carries the tag
     */
    public String getUrnFromTag(String tag) throws IOException {
        String urn = tags().getProperty(tag);
        if (urn == null) {
            throw new NoSuchElementException("No product tagged " + tag + " in pool " + name);
        }
        return urn;
    }

    private Properties tags() throws IOException {
        Properties tags = new Properties();
        File file = new File(dir, "tags.properties");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                tags.load(in);
            }
        }
        return tags;
    }
}
