// Stand-in for LWJGL 2's GL11: no GL device here, so the call does nothing.
package org.lwjgl.opengl;

public class GL11 {
    public static void glNormal3f(float x, float y, float z) {
    }
}
