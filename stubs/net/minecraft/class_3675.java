/* Stand-in for the game's input helper (class_3675): key types, key codes and which keys are held. */
package net.minecraft;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class class_3675 {
    public enum class_307 { field_1668, field_1672 }

    public record class_306(int method_1444) {
    }

    public static final class_306 field_16237 = new class_306(-1);

    /** Codes of the keys held down now, kept by the host. */
    public static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

    public static boolean method_15987(int code) {
        return HELD.contains(code);
    }
}
