/* Stand-in for a stack of items (class_1799): item, count and damage taken. */
package net.minecraft;

/**
 * The empty stack holds a null item rather than air, and a stack counts as damageable whenever its
 * item's maxDamage is positive, with no unbreakable check.
 */
public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    public int count, damage;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() {
        return item;
    }

    public boolean method_7960() {
        return item == null || count <= 0;
    }

    public int method_7947() {
        return count;
    }

    public boolean method_7963() {
        return item != null && item.maxDamage > 0;
    }

    public int method_7919() {
        return damage;
    }

    public int method_7936() {
        return item == null ? 0 : item.maxDamage;
    }

    public class_2561 method_7964() {
        return class_2561.method_43470(item == null ? "Air" : item.name);
    }
}
