/* Stand-in for the player's inventory (class_1661): its main stacks, and how many of an item it holds. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1661 {
    public final List<class_1799> field_7547 = new ArrayList<>();

    public int method_18861(class_1792 item) {
        int n = 0;
        for (class_1799 s : field_7547) if (s.method_7909() == item) n += s.method_7947();
        return n;
    }
}
