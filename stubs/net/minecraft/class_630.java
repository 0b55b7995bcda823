/* Stand-in for a part of an entity model (class_630): its turn about its pivot, in radians. */
package net.minecraft;

public class class_630 {
    public float field_3654, field_3675, field_3674;
}
