// Stand-in for Forge 1.8.9's InputEvent: KeyInputEvent is posted when a key is pressed in the world.
package net.minecraftforge.fml.common.gameevent;

public class InputEvent {
    public static class KeyInputEvent extends InputEvent {
    }
}
