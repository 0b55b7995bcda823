/* Stand-in for the game's sticky key binding (class_7594), used for sneak and sprint: while its
 * toggle option is on, each press switches it on or off instead of holding it. */
package net.minecraft;

import java.util.function.BooleanSupplier;

public class class_7594 extends class_304 {
    private final BooleanSupplier toggle;
    private boolean on;

    public class_7594(String name, int code, class_11900 category, BooleanSupplier toggle) {
        super(name, code, category);
        this.toggle = toggle;
    }

    @Override
    public void method_23481(boolean p) {
        if (!toggle.getAsBoolean()) super.method_23481(p);
        else if (p) on = !on;
    }

    /** Key presses reach a binding as counted presses, so those since the last look switch it here. */
    @Override
    public boolean method_1434() {
        boolean t = toggle.getAsBoolean();
        while (method_1436()) on = t && !on;
        if (!t) on = false;
        return t ? on : super.method_1434();
    }
}
