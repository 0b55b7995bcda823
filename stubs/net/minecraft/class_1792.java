/* Stand-in for an item (class_1792): its name and the most that a stack of it takes in damage. */
package net.minecraft;

public class class_1792 {
    public final String name;
    public final int maxDamage;

    public class_1792(String name, int maxDamage) {
        this.name = name;
        this.maxDamage = maxDamage;
    }
}
