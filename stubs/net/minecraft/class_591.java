/* Stand-in for the game's player model (class_591): head, body, arms and legs. Not drawn here. */
package net.minecraft;

public class class_591 {
    public final class_630 field_3398 = new class_630(), field_3391 = new class_630(), field_3401 = new class_630(),
            field_27433 = new class_630(), field_3392 = new class_630(), field_3397 = new class_630();
}
