/* Stand-in for the game's registry view (class_7225): the lookup of registries by key
 * (class_7874) and a registry's entries by key (class_7226). */
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
        <T> class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registry);
    }

    interface class_7226<T> {
        class_6880<T> method_46747(class_5321<T> key);
    }
}
