// Stand-in for Minecraft 1.8.9's KeyBinding: counts the presses of its key once it is registered.
package net.minecraft.client.settings;

import java.util.HashMap;
import java.util.Map;

public class KeyBinding {
    private static final Map<Integer, KeyBinding> REGISTERED = new HashMap<>();
    private final int keyCode;
    private int presses;

    public KeyBinding(String description, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    /** True once for each press of the key. */
    public boolean func_151468_f() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    /** Makes the binding hear its key (ClientRegistry calls it). */
    public static void register(KeyBinding binding) {
        REGISTERED.put(binding.keyCode, binding);
    }

    /** A key was pressed in the world (the launcher calls it). */
    public static void press(int keyCode) {
        KeyBinding binding = REGISTERED.get(keyCode);
        if (binding != null) binding.presses++;
    }
}
