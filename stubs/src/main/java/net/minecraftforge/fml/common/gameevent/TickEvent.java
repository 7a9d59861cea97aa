// Stand-in for Forge 1.8.9's TickEvent: ClientTickEvent is posted at the start and the end of each client tick.
package net.minecraftforge.fml.common.gameevent;

public class TickEvent {
    public enum Phase { START, END }

    public final Phase phase;

    public TickEvent(Phase phase) {
        this.phase = phase;
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }
}
