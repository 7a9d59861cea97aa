// Stand-in for Minecraft 1.8.9's ScaledResolution: the stand-in's window is 1280x720 at GUI scale 2.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    public ScaledResolution(Minecraft mc) {
    }

    public int func_78326_a() {
        return 640;
    }

    public int func_78328_b() {
        return 360;
    }
}
