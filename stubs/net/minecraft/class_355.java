/* Stand-in for the game's tab list (class_355): the shown name of each row, and the rows drawn
 * while the player list key is held. method_1918 returns through the example host, which runs
 * the mixin handlers injected at its return. */
package net.minecraft;

import net.pridevan.host.ExampleHost;

public class class_355 {
    public class_2561 method_1918(class_640 row) {
        class_2561 name = row.method_2971() != null ? row.method_2971()
                : class_2561.method_43470(row.method_2966().name());
        return ExampleHost.returning(this, "method_1918", name, row);
    }

    public void method_1919(class_332 g, int width, class_634 network) {
        int y = 10;
        for (class_640 row : network.method_2880()) {
            class_2561 name = method_1918(row);
            g.method_25294(width / 2 - 80, y, width / 2 + 80, y + 9, 0x80000000);
            g.method_51439(class_310.method_1551().field_1772, name, width / 2 - 78, y, 0xFFFFFFFF, true);
            y += 10;
        }
    }
}
