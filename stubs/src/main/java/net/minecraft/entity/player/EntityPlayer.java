// Stand-in for Minecraft 1.8.9's EntityPlayer: a player's name, height, held item and whether he is
// invisible or sneaking.
package net.minecraft.entity.player;

import net.minecraft.item.ItemStack;

public class EntityPlayer {
    public float field_70131_O = 1.8F;
    public boolean invisible;
    public boolean sneaking;
    public ItemStack heldItem;
    private final String name;

    public EntityPlayer(String name) {
        this.name = name;
    }

    public boolean func_82150_aj() {
        return invisible;
    }

    public String func_70005_c_() {
        return name;
    }

    public boolean func_70093_af() {
        return sneaking;
    }

    public ItemStack func_70694_bm() {
        return heldItem;
    }
}
