/* Stand-in for the game's player renderer (class_1007): holds its feature layers. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1007<T> {
    public final List<class_3887> layers = new ArrayList<>();
}
