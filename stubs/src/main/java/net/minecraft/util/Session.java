// Stand-in for Minecraft 1.8.9's Session: the signed-in user's name, nothing else.
package net.minecraft.util;

public class Session {
    private final String username;

    public Session(String username) {
        this.username = username;
    }

    public String func_111285_a() {
        return username;
    }
}
