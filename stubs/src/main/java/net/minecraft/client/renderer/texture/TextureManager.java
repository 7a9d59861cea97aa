// Stand-in for Minecraft 1.8.9's TextureManager: binding a texture names it as the one drawn next. A mod's
// texture is read from the classpath (assets/<domain>/<path>); the game's own art is not here and is taken as is.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.util.ResourceLocation;

public class TextureManager {
    private final Map<String, DynamicTexture> dynamic = new HashMap<>();
    private int dynamicMade;

    public void func_110577_a(ResourceLocation location) {
        String name = location.toString();
        String[] domainAndPath = name.split(":", 2);
        DynamicTexture texture = dynamic.get(name);
        if (texture != null) {
            GlStateManager.boundTexture = name + " " + texture.width + "x" + texture.height;
        } else if (domainAndPath[0].equals("minecraft")) {
            GlStateManager.boundTexture = name;
        } else {
            GlStateManager.boundTexture = "missing " + name;
            URL url = getClass().getClassLoader().getResource("assets/" + domainAndPath[0] + "/" + domainAndPath[1]);
            try {
                BufferedImage image = url == null ? null : ImageIO.read(url);
                if (image != null) GlStateManager.boundTexture = name + " " + image.getWidth() + "x" + image.getHeight();
            } catch (IOException ignored) {
            }
        }
    }

    public ResourceLocation func_110578_a(String name, DynamicTexture texture) {
        ResourceLocation location = new ResourceLocation("minecraft", "dynamic/" + name + "_" + ++dynamicMade);
        dynamic.put(location.toString(), texture);
        return location;
    }

    /** Lets go of a texture: bound again, it is no longer there. */
    public void func_147645_c(ResourceLocation location) {
        dynamic.remove(location.toString());
    }
}
