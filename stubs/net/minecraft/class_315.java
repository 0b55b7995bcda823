/* Stand-in for the game's options (class_315): the keys and options the mod reads and sets; sneak and
 * sprint are sticky keys that follow their toggle options. */
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Every value starts at a fixed default and is never loaded from or saved to an options file, and
 * only the keys and options listed here exist.
 */
public class class_315 {
    /**
     * Every binding below takes this movement category, whereas the game files attack and use
     * under gameplay and the player list under multiplayer.
     */
    private static final class_304.class_11900 MOVE = class_304.class_11900.method_74698(class_2960.method_60655("minecraft", "movement"));

    public boolean field_41785 = true;
    public boolean field_1837 = true;
    public boolean field_1842;
    public final class_304 field_1894 = new class_304("key.forward", GLFW.GLFW_KEY_W, MOVE);
    public final class_304 field_1913 = new class_304("key.left", GLFW.GLFW_KEY_A, MOVE);
    public final class_304 field_1881 = new class_304("key.back", GLFW.GLFW_KEY_S, MOVE);
    public final class_304 field_1849 = new class_304("key.right", GLFW.GLFW_KEY_D, MOVE);
    public final class_304 field_1903 = new class_304("key.jump", GLFW.GLFW_KEY_SPACE, MOVE);
    private final class_7172<Boolean> toggleSneak = new class_7172<>(false);
    private final class_7172<Boolean> toggleSprint = new class_7172<>(false);
    public final class_304 field_1832 = new class_7594("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, MOVE, toggleSneak::method_41753);
    public final class_304 field_1867 = new class_7594("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, MOVE, toggleSprint::method_41753);
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_LEFT, MOVE);
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_RIGHT, MOVE);
    public final class_304 field_1907 = new class_304("key.playerlist", GLFW.GLFW_KEY_TAB, MOVE);
    private final class_7172<Boolean> vsync = new class_7172<>(true);
    private final class_7172<Integer> maxFps = new class_7172<>(120);
    private final class_7172<Integer> fov = new class_7172<>(70);
    private final class_7172<Double> gamma = new class_7172<>(0.5);
    private final class_7172<Double> damageTilt = new class_7172<>(1.0);
    private final class_7172<Boolean> entityShadows = new class_7172<>(true);
    private final class_7172<class_4063> clouds = new class_7172<>(class_4063.field_18164);
    private final class_7172<class_4066> particles = new class_7172<>(class_4066.field_18197);
    private class_5498 perspective = class_5498.field_26664;

    public class_5498 method_31044() {
        return perspective;
    }

    public void method_31043(class_5498 p) {
        perspective = p;
    }

    public class_7172<Boolean> method_42433() {
        return vsync;
    }

    public class_7172<Integer> method_42524() {
        return maxFps;
    }

    public class_7172<Integer> method_41808() {
        return fov;
    }

    public class_7172<Double> method_42473() {
        return gamma;
    }

    public class_7172<Double> method_47395() {
        return damageTilt;
    }

    public class_7172<Boolean> method_42449() {
        return toggleSneak;
    }

    public class_7172<Boolean> method_42450() {
        return toggleSprint;
    }

    public class_7172<Boolean> method_42435() {
        return entityShadows;
    }

    public class_7172<class_4063> method_42528() {
        return clouds;
    }

    public class_7172<class_4066> method_42475() {
        return particles;
    }
}
