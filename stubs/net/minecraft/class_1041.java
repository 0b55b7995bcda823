/* Stand-in for the game's window (class_1041): its size, and its size scaled by the GUI scale,
 * which is 1 here. */
package net.minecraft;

public class class_1041 {
    private final int width, height;

    public class_1041(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_4480() {
        return width;
    }

    public int method_4507() {
        return height;
    }

    public int method_4486() {
        return width;
    }

    public int method_4502() {
        return height;
    }
}
