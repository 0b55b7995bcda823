/* Stand-in for the game's player renderer (class_1007): its model and its feature layers. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1007<T> {
    public final List<class_3887> layers = new ArrayList<>();
    private final class_591 model = new class_591();

    public class_591 method_4038() {
        return model;
    }
}
