// Stand-in for Minecraft 1.8.9's client game object: only what the mod and the launcher call.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.Session;

public class Minecraft {
    private static Minecraft running;

    public EntityPlayer field_71439_g;
    public FontRenderer field_71466_p = new FontRenderer();
    public GuiScreen field_71462_r;

    private final Session session;
    private final RenderManager renderManager = new RenderManager(field_71466_p);
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(Session session) {
        this.session = session;
        running = this;
    }

    public static Minecraft func_71410_x() {
        return running;
    }

    /**
     * Unlike Minecraft, null never opens the main menu, and the new screen's button list is not
     * cleared before func_73866_w_.
     */
    public void func_147108_a(GuiScreen screen) {
        if (field_71462_r != null) field_71462_r.func_146281_b();
        field_71462_r = screen;
        if (screen != null) {
            ScaledResolution sr = new ScaledResolution(this);
            screen.field_146297_k = this;
            screen.field_146289_q = field_71466_p;
            screen.field_146294_l = sr.func_78326_a();
            screen.field_146295_m = sr.func_78328_b();
            screen.func_73866_w_();
        }
    }

    public RenderManager func_175598_ae() {
        return renderManager;
    }

    public TextureManager func_110434_K() {
        return textureManager;
    }

    public Session func_110432_I() {
        return session;
    }

    /**
     * This always queues the task until runTasks, unlike Minecraft, which runs it at once when
     * called on the game thread.
     */
    public void func_152344_a(Runnable task) {
        tasks.add(task);
    }

    /** The tasks scheduled since the last tick, run on the game thread (the launcher calls it at each tick). */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
