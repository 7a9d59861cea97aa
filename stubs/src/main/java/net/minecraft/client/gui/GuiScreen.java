// Stand-in for Minecraft 1.8.9's GuiScreen: a screen of buttons that hears the keyboard and the mouse.
package net.minecraft.client.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class GuiScreen extends Gui {
    public Minecraft field_146297_k;
    public int field_146294_l;
    public int field_146295_m;
    public FontRenderer field_146289_q;
    protected List<GuiButton> field_146292_n = new ArrayList<>();
    private GuiButton pressed;

    public void func_73866_w_() {
    }

    public void func_146281_b() {
    }

    protected void func_146284_a(GuiButton button) {
    }

    /** Escape closes the screen. */
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        if (keyCode == 1) field_146297_k.func_147108_a(null);
    }

    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        if (mouseButton != 0) return;
        for (int i = 0; i < field_146292_n.size(); i++) {
            GuiButton button = field_146292_n.get(i);
            if (button.func_146116_c(field_146297_k, mouseX, mouseY)) {
                pressed = button;
                // No click sound is played before func_146284_a, unlike Minecraft.
                func_146284_a(button);
                return;
            }
        }
    }

    protected void func_146286_b(int mouseX, int mouseY, int state) {
        if (pressed != null && state == 0) {
            pressed.func_146118_a(mouseX, mouseY);
            pressed = null;
        }
    }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (int i = 0; i < field_146292_n.size(); i++) {
            field_146292_n.get(i).draw(field_146297_k, mouseX, mouseY);
        }
    }

    public void func_146276_q_() {
        // This is a flat rect of one colour, unlike Minecraft, which draws a gradient in a world
        // and a dirt background outside one.
        func_73734_a(0, 0, field_146294_l, field_146295_m, 0xC0101010);
    }

    public boolean func_73868_f() {
        return true;
    }

    /** The game's input, handed on to the screen (the launcher calls these). */
    public void keyTyped(char typedChar, int keyCode) throws IOException {
        func_73869_a(typedChar, keyCode);
    }

    public void mousePressed(int mouseX, int mouseY) throws IOException {
        func_73864_a(mouseX, mouseY, 0);
    }

    public void mouseReleased(int mouseX, int mouseY) {
        func_146286_b(mouseX, mouseY, 0);
    }
}
