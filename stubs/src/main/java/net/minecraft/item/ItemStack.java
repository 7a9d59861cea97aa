// Stand-in for Minecraft 1.8.9's ItemStack: an item renamed (as on an anvil) to the given name.
package net.minecraft.item;

public class ItemStack {
    private final String customName;

    public ItemStack(String customName) {
        this.customName = customName;
    }

    public boolean func_82837_s() {
        return customName != null;
    }

    public String func_82833_r() {
        return customName;
    }
}
