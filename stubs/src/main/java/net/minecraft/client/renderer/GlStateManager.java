// Stand-in for Minecraft 1.8.9's GlStateManager. No renderer: the matrix calls move, turn and scale what is
// printed; the other GL state calls do nothing. drawn() prints one line per thing drawn, at its screen position.
package net.minecraft.client.renderer;

import java.util.ArrayDeque;
import java.util.Deque;

public class GlStateManager {
    private static final Deque<double[]> STACK = new ArrayDeque<>();
    private static double[] matrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    /** The texture that TextureManager bound last. */
    public static String boundTexture = "none";

    public static void func_179094_E() {
        STACK.push(matrix.clone());
    }

    public static void func_179121_F() {
        // Popping with nothing pushed throws NoSuchElementException here, where OpenGL only
        // records a stack-underflow error.
        matrix = STACK.pop();
    }

    public static void func_179109_b(float x, float y, float z) {
        func_179137_b(x, y, z);
    }

    public static void func_179137_b(double x, double y, double z) {
        multiply(new double[]{1, 0, 0, x, 0, 1, 0, y, 0, 0, 1, z, 0, 0, 0, 1});
    }

    public static void func_179114_b(float angle, float x, float y, float z) {
        double length = Math.sqrt(x * x + y * y + z * z);
        double ax = x / length, ay = y / length, az = z / length;
        double c = Math.cos(Math.toRadians(angle)), s = Math.sin(Math.toRadians(angle)), t = 1 - c;
        multiply(new double[]{
                t * ax * ax + c, t * ax * ay - s * az, t * ax * az + s * ay, 0,
                t * ax * ay + s * az, t * ay * ay + c, t * ay * az - s * ax, 0,
                t * ax * az - s * ay, t * ay * az + s * ax, t * az * az + c, 0,
                0, 0, 0, 1});
    }

    public static void func_179152_a(float x, float y, float z) {
        multiply(new double[]{x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0, 0, 0, 0, 1});
    }

    private static void multiply(double[] by) {
        double[] result = new double[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                for (int k = 0; k < 4; k++) result[row * 4 + col] += matrix[row * 4 + k] * by[k * 4 + col];
            }
        }
        matrix = result;
    }

    /** Prints a thing drawn from (x1,y1) to (x2,y2), both corners as they land on the screen. */
    public static void drawn(String kind, double x1, double y1, double x2, double y2, String what) {
        System.out.println(kind + " " + point(x1, y1) + " " + point(x2, y2) + " " + what);
    }

    private static String point(double x, double y) {
        // Only the x and y rows apply and z is taken as 0, so depth and any projection play no
        // part in the printed position.
        return Math.round(matrix[0] * x + matrix[1] * y + matrix[3]) + "," + Math.round(matrix[4] * x + matrix[5] * y + matrix[7]);
    }

    public static void func_179131_c(float red, float green, float blue, float alpha) {
    }

    public static void func_179147_l() {
    }

    public static void func_179084_k() {
    }

    public static void func_179140_f() {
    }

    public static void func_179145_e() {
    }

    public static void func_179132_a(boolean mask) {
    }

    public static void func_179097_i() {
    }

    public static void func_179126_j() {
    }

    public static void func_179120_a(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
    }
}
