// Stand-in for Forge 1.8.9's RenderGameOverlayEvent: posted when a part of the HUD has been drawn.
package net.minecraftforge.client.event;

public class RenderGameOverlayEvent {
    public enum ElementType { TEXT }

    public final ElementType type;

    public RenderGameOverlayEvent(ElementType type) {
        this.type = type;
    }

    public static class Post extends RenderGameOverlayEvent {
        public Post(ElementType type) {
            super(type);
        }
    }
}
