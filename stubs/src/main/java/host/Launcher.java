// Stand-in for Forge's mod loader and the game's main loop. It creates the mod, calls its @Mod.EventHandler
// methods, puts the own player into a world and then reads the player's input, one command a line:
// wait MS, key NAME, type TEXT, click X Y, move X Y, release X Y, render, player NAME, hold NAME, quit.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.Session;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.gameevent.InputEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import org.lwjgl.input.Keyboard;

public class Launcher {
    private static Launcher running;

    public final Minecraft mc;
    private final Object mod;
    public final List<EntityPlayer> others = new ArrayList<>();
    private int mouseX, mouseY;

    /** Starts the game with the mod: a game started before in this JVM ends first. */
    public Launcher(String modClass, String userName, File runFolder) throws Exception {
        if (running != null) MinecraftForge.EVENT_BUS.unregister(running.mod);
        running = this;
        mc = new Minecraft(new Session(userName));
        Class<?> type = Class.forName(modClass);
        mod = type.newInstance();
        File configFile = new File(runFolder, "config/" + type.getAnnotation(Mod.class).modid() + ".cfg");
        loadingStep(new FMLPreInitializationEvent(configFile));
        loadingStep(new FMLInitializationEvent());
        mc.field_71439_g = new EntityPlayer(userName);
    }

    private void loadingStep(Object event) throws Exception {
        for (Method method : mod.getClass().getMethods()) {
            if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                method.invoke(mod, event);
            }
        }
    }

    public void command(String line) throws Exception {
        String[] words = line.trim().split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        GuiScreen screen = mc.field_71462_r;
        switch (words[0]) {
            case "wait":
                for (int tick = 0; tick < Integer.parseInt(arg) / 50; tick++) {
                    Thread.sleep(50);
                    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                    mc.runTasks();
                }
                break;
            case "key":
                int keyCode = keyCode(arg);
                if (screen != null) {
                    screen.keyTyped(arg.length() == 1 ? arg.toLowerCase().charAt(0) : keyCode == Keyboard.KEY_BACK ? '\b' : 27, keyCode);
                } else {
                    KeyBinding.press(keyCode);
                    MinecraftForge.EVENT_BUS.post(new InputEvent.KeyInputEvent());
                }
                break;
            case "type":
                for (char c : arg.toCharArray()) {
                    // Typed characters reach keyTyped with key code 0, where Minecraft passes the
                    // LWJGL code of the pressed key.
                    if (mc.field_71462_r != null) mc.field_71462_r.keyTyped(c, 0);
                }
                break;
            case "click":
            case "move":
            case "release":
                String[] xy = arg.split(" ");
                mouseX = Integer.parseInt(xy[0]);
                mouseY = Integer.parseInt(xy[1]);
                if (screen != null && words[0].equals("click")) screen.mousePressed(mouseX, mouseY);
                if (screen != null && words[0].equals("release")) screen.mouseReleased(mouseX, mouseY);
                break;
            case "render":
                // Only the Post event for the TEXT element is posted, unlike Forge, which also
                // posts Pre and Post for the other overlay elements.
                MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(RenderGameOverlayEvent.ElementType.TEXT));
                // the camera: 40 pixels a block, looking along +z from the middle of the screen
                GlStateManager.func_179094_E();
                GlStateManager.func_179109_b(320, 180, 0);
                GlStateManager.func_179152_a(-40, -40, 40);
                for (int i = 0; i < others.size(); i++) {
                    // Only RenderPlayerEvent.Post is posted, at x 2i, y 0, z 4; Forge also posts
                    // RenderPlayerEvent.Pre before each player.
                    MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(others.get(i), 2 * i, 0, 4));
                }
                GlStateManager.func_179121_F();
                if (mc.field_71462_r != null) mc.field_71462_r.func_73863_a(mouseX, mouseY, 0);
                break;
            case "player":
                others.add(new EntityPlayer(arg));
                break;
            case "hold":
                mc.field_71439_g.heldItem = new ItemStack(arg);
                break;
            case "quit":
                System.exit(0);
                break;
            default:
                System.out.println("unknown command: " + line);
        }
    }

    private static int keyCode(String name) {
        if (name.equals("ESCAPE")) return Keyboard.KEY_ESCAPE;
        if (name.equals("BACK")) return Keyboard.KEY_BACK;
        String[] rows = {"QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM"};
        int[] firstCodes = {16, 30, 44};
        for (int row = 0; row < rows.length; row++) {
            int index = rows[row].indexOf(name.toUpperCase());
            if (name.length() == 1 && index >= 0) return firstCodes[row] + index;
        }
        throw new IllegalArgumentException("unknown key: " + name);
    }

    /** Arguments: the mod's class, the user name and the run folder (default "run"). */
    public static void main(String[] args) throws Exception {
        Launcher game = new Launcher(args[0], args[1], new File(args.length > 2 ? args[2] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.trim().isEmpty()) game.command(line);
        }
        game.command("quit");
    }
}
