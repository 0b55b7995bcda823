/* Stand-in for the game's key binding (class_304): a name, its key, whether it is held and the
 * presses not yet taken by method_1436. */
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    /** Every binding made, so the host can route key events to them. */
    public static final List<class_304> ALL = new CopyOnWriteArrayList<>();

    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }

    private final String name;
    private final class_11900 category;
    public class_3675.class_306 field_1655;
    private boolean pressed;
    private int times;

    public class_304(String name, class_3675.class_307 type, int code, class_11900 category) {
        this.name = name;
        this.category = category;
        this.field_1655 = new class_3675.class_306(code);
        ALL.add(this);
    }

    public class_304(String name, int code, class_11900 category) {
        this(name, class_3675.class_307.field_1668, code, category);
    }

    public String method_1431() {
        return name;
    }

    public class_11900 method_1423() {
        return category;
    }

    public boolean method_1436() {
        if (times == 0) return false;
        times--;
        return true;
    }

    public boolean method_1434() {
        return pressed;
    }

    public void method_23481(boolean p) {
        pressed = p;
    }

    /** A key went down or up: every binding on it follows, and a press is counted. */
    public static void method_1416(int code, boolean down) {
        for (class_304 k : ALL) {
            if (k.field_1655.method_1444() == code && code != -1) {
                k.pressed = down;
                if (down) k.times++;
            }
        }
    }
}
