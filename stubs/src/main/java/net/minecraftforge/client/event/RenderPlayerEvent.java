// Stand-in for Forge 1.8.9's RenderPlayerEvent: posted when a player in view has been drawn, at x, y, z from
// the camera.
package net.minecraftforge.client.event;

import net.minecraft.entity.player.EntityPlayer;

public class RenderPlayerEvent {
    public final EntityPlayer entityPlayer;
    public final double x, y, z;

    public RenderPlayerEvent(EntityPlayer player, double x, double y, double z) {
        this.entityPlayer = player;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static class Post extends RenderPlayerEvent {
        public Post(EntityPlayer player, double x, double y, double z) {
            super(player, x, y, z);
        }
    }
}
