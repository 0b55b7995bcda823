/* Stand-in for the player's inventory (class_1661): its main stacks and the player's equipment (hands
 * and armour), and how many of an item they hold. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class class_1661 {
    public final List<class_1799> field_7547 = new ArrayList<>();
    private final Map<class_1304, class_1799> equipment;

    public class_1661(Map<class_1304, class_1799> equipment) {
        this.equipment = equipment;
    }

    public int method_18861(class_1792 item) {
        int n = 0;
        for (class_1799 s : field_7547) if (s.method_7909() == item) n += s.method_7947();
        for (class_1799 s : equipment.values()) if (s.method_7909() == item) n += s.method_7947();
        return n;
    }
}
