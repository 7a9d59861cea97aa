// Stand-in for Minecraft 1.8.9's DynamicTexture: a texture made from an image in memory.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

public class DynamicTexture {
    final int width, height;

    public DynamicTexture(BufferedImage image) {
        width = image.getWidth();
        height = image.getHeight();
    }
}
