/* Stand-in for a world preset (class_7145): the dimensions it makes. */
package net.minecraft;

public interface class_7145 {
    class_7723 method_45546();
}
