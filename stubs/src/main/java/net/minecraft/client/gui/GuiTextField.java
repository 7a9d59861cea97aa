// Stand-in for Minecraft 1.8.9's GuiTextField: one line of text that takes typing while it has the focus.
package net.minecraft.client.gui;

public class GuiTextField extends Gui {
    private final FontRenderer font;
    private final int x, y, width, height;
    private String text = "";
    private int maxLength = 32;
    private boolean focused;

    public GuiTextField(int id, FontRenderer font, int x, int y, int width, int height) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void func_146203_f(int length) {
        maxLength = length;
        func_146180_a(text);
    }

    public void func_146180_a(String value) {
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String func_146179_b() {
        return text;
    }

    /** Backspace (14) deletes the last character; a printable character is added up to the maximum length. */
    public boolean func_146201_a(char typedChar, int keyCode) {
        if (!focused) return false;
        // Edits happen only at the end, with no cursor or selection, and § is accepted, which
        // Minecraft refuses.
        if (keyCode == 14) {
            if (!text.isEmpty()) text = text.substring(0, text.length() - 1);
        } else if (typedChar >= ' ' && typedChar != 127 && text.length() < maxLength) {
            text += typedChar;
        } else {
            return false;
        }
        return true;
    }

    public void func_146192_a(int mouseX, int mouseY, int mouseButton) {
        focused = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public void func_146194_f() {
        func_73734_a(x - 1, y - 1, x + width + 1, y + height + 1, 0xFFA0A0A0);
        func_73734_a(x, y, x + width, y + height, 0xFF000000);
        font.func_175063_a(text + (focused ? "_" : ""), x + 4, y + (height - 8) / 2, 0xE0E0E0);
    }

    public boolean func_146206_l() {
        return focused;
    }
}
