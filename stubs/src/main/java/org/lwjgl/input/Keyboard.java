// Stand-in for LWJGL 2's Keyboard: the key codes in use (LWJGL's values) and key repeat, which does nothing here.
package org.lwjgl.input;

public class Keyboard {
    public static final int KEY_ESCAPE = 1;
    public static final int KEY_BACK = 14;
    public static final int KEY_O = 24;
    public static final int KEY_P = 25;
    public static final int KEY_M = 50;

    public static void enableRepeatEvents(boolean enable) {
    }
}
