// Stand-in for Minecraft 1.8.9's RenderManager: the font for names over heads and the view's yaw and pitch.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.FontRenderer;

public class RenderManager {
    public float field_78735_i;
    public float field_78732_j;
    private final FontRenderer font;

    public RenderManager(FontRenderer font) {
        this.font = font;
    }

    public FontRenderer func_78716_a() {
        return font;
    }
}
