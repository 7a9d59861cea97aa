// Stand-in for Forge 1.8.9's Configuration: named values in categories, kept in a file of its own plain format
// (java.util.Properties, one "category.name=value" a line).
package net.minecraftforge.common.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Configuration {
    private final File file;
    private final Properties values = new Properties();
    private boolean changed;

    public Configuration(File file) {
        this.file = file;
    }

    /** Reads the file, or creates it where there is none. */
    public void load() {
        if (!file.exists()) {
            save();
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            values.clear();
            values.load(reader);
            changed = false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            values.store(writer, null);
            changed = false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean hasChanged() {
        return changed;
    }

    public boolean getBoolean(String name, String category, boolean defaultValue, String comment) {
        // Text other than true, in any letter case, gives false, where Forge returns the default
        // for a value that is not boolean.
        return Boolean.parseBoolean(get(category, name, defaultValue).value());
    }

    public int getInt(String name, String category, int defaultValue, int minValue, int maxValue, String comment) {
        // Text that is not a whole number throws NumberFormatException, where Forge uses the
        // default.
        return Math.max(minValue, Math.min(maxValue, Integer.parseInt(get(category, name, defaultValue).value())));
    }

    public float getFloat(String name, String category, float defaultValue, float minValue, float maxValue, String comment) {
        // Likewise, this throws on bad text instead of giving the default.
        return Math.max(minValue, Math.min(maxValue, Float.parseFloat(get(category, name, defaultValue).value())));
    }

    public String getString(String name, String category, String defaultValue, String comment) {
        return get(category, name, defaultValue).value();
    }

    public Property get(String category, String key, boolean defaultValue) {
        return get(category, key, String.valueOf(defaultValue));
    }

    public Property get(String category, String key, int defaultValue) {
        return get(category, key, String.valueOf(defaultValue));
    }

    public Property get(String category, String key, double defaultValue) {
        return get(category, key, String.valueOf(defaultValue));
    }

    /** The value under category and key, created with the default where there is none. */
    public Property get(String category, String key, String defaultValue) {
        Property property = new Property(this, category + "." + key);
        if (!values.containsKey(property.key)) set(property.key, defaultValue);
        return property;
    }

    String value(String key) {
        return values.getProperty(key);
    }

    void set(String key, String value) {
        if (!value.equals(values.put(key, value))) changed = true;
    }
}
