// Stand-in for Minecraft 1.8.9's GuiButton: a labelled box that the screen draws and hit-tests.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;

public class GuiButton extends Gui {
    protected static final ResourceLocation field_146122_a = new ResourceLocation("minecraft", "textures/gui/widgets.png");

    public int field_146127_k;
    public String field_146126_j;
    public int field_146128_h;
    public int field_146129_i;
    public int field_146120_f;
    public boolean field_146125_m = true;
    private final int height;

    public GuiButton(int id, int x, int y, String text) {
        this(id, x, y, 200, 20, text);
    }

    public GuiButton(int id, int x, int y, int width, int height, String text) {
        this.field_146127_k = id;
        this.field_146128_h = x;
        this.field_146129_i = y;
        this.field_146120_f = width;
        this.height = height;
        this.field_146126_j = text;
    }

    /** 1 normal, 2 under the mouse. */
    protected int func_146114_a(boolean mouseOver) {
        return mouseOver ? 2 : 1;
    }

    protected void func_146119_b(Minecraft mc, int mouseX, int mouseY) {
    }

    /**
     * This checks only visibility and bounds; Minecraft also requires the button to be enabled.
     */
    public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
        return field_146125_m && isUnder(mouseX, mouseY);
    }

    private boolean isUnder(int mouseX, int mouseY) {
        return mouseX >= field_146128_h && mouseY >= field_146129_i && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + height;
    }

    public void func_146118_a(int mouseX, int mouseY) {
    }

    /** Draws the button (called by GuiScreen on each frame). */
    public void draw(Minecraft mc, int mouseX, int mouseY) {
        if (!field_146125_m) return;
        int state = func_146114_a(isUnder(mouseX, mouseY));
        mc.func_110434_K().func_110577_a(field_146122_a);
        // This draws one piece at u 0, where Minecraft draws the left and right halves of the
        // 200-wide image separately.
        func_73729_b(field_146128_h, field_146129_i, 0, 46 + state * 20, field_146120_f, height);
        func_146119_b(mc, mouseX, mouseY);
        func_73732_a(mc.field_71466_p, field_146126_j, field_146128_h + field_146120_f / 2, field_146129_i + (height - 8) / 2,
                state == 2 ? 0xFFFFA0 : 0xE0E0E0);
    }
}
