// Stand-in for Minecraft 1.8.9's Gui: the drawing helpers, which print what they draw.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.GlStateManager;

public class Gui {
    public static void func_73734_a(int left, int top, int right, int bottom, int colour) {
        GlStateManager.drawn("rect", left, top, right, bottom, String.format("#%08X", colour));
    }

    /**
     * This ignores u, v and the texture size, which Minecraft uses to pick the part drawn.
     */
    public static void func_146110_a(int x, int y, float u, float v, int width, int height, float textureWidth, float textureHeight) {
        GlStateManager.drawn("texture", x, y, x + width, y + height, GlStateManager.boundTexture);
    }

    public void func_73729_b(int x, int y, int u, int v, int width, int height) {
        GlStateManager.drawn("texture", x, y, x + width, y + height, GlStateManager.boundTexture);
    }

    public void func_73732_a(FontRenderer font, String text, int x, int y, int colour) {
        font.func_175063_a(text, x - font.func_78256_a(text) / 2, y, colour);
    }
}
