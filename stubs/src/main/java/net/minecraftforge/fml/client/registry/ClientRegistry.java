// Stand-in for Forge 1.8.9's ClientRegistry: registering a key binding makes it hear its key.
package net.minecraftforge.fml.client.registry;

import net.minecraft.client.settings.KeyBinding;

public class ClientRegistry {
    public static void registerKeyBinding(KeyBinding binding) {
        KeyBinding.register(binding);
    }
}
