// Stand-in for Minecraft 1.8.9's FontRenderer: every character is 6 pixels wide (a colour code, § and the
// character after it, none) and drawing prints the text instead of rendering it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.GlStateManager;

public class FontRenderer {
    public int func_78256_a(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') i++;
            else width += 6;
        }
        return width;
    }

    public int func_78276_b(String text, int x, int y, int colour) {
        return (int) func_175063_a(text, x, y, colour);
    }

    public int func_175063_a(String text, float x, float y, int colour) {
        int width = func_78256_a(text);
        GlStateManager.drawn("text", x, y, x + width, y + 8, String.format("#%08X \"%s\"", colour, text));
        return (int) x + width;
    }

    public List<String> func_78271_c(String text, int width) {
        List<String> lines = new ArrayList<>();
        String current = "";
        for (String word : text.split(" ")) {
            if (!current.isEmpty() && func_78256_a(current + " " + word) > width) {
                lines.add(current);
                current = word;
            } else {
                current = current.isEmpty() ? word : current + " " + word;
            }
        }
        lines.add(current);
        return lines;
    }
}
