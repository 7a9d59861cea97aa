// Stand-in for Forge 1.8.9's Property: one value of a Configuration.
package net.minecraftforge.common.config;

/**
 * Unlike Forge's Property, this stub holds no value of its own: reads and writes go to the
 * Configuration by key.
 */
public class Property {
    private final Configuration config;
    final String key;

    Property(Configuration config, String key) {
        this.config = config;
        this.key = key;
    }

    String value() {
        return config.value(key);
    }

    public void setValue(boolean value) {
        setValue(String.valueOf(value));
    }

    public void setValue(int value) {
        setValue(String.valueOf(value));
    }

    public void setValue(double value) {
        setValue(String.valueOf(value));
    }

    public void setValue(String value) {
        config.set(key, value);
    }
}
