// Stand-in for Forge 1.8.9's FMLInitializationEvent: the second loading step.
package net.minecraftforge.fml.common.event;

public class FMLInitializationEvent {
}
