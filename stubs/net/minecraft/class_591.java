/* Stand-in for the game's player model (class_591): head, body, arms and legs, whose angles
 * method_2819 sets for a player before the model is drawn: standing, the head turned as the player's. */
package net.minecraft;

import net.pridevan.host.ExampleHost;

public class class_591 {
    public final class_630 field_3398 = new class_630(), field_3391 = new class_630(), field_3401 = new class_630(),
            field_27433 = new class_630(), field_3392 = new class_630(), field_3397 = new class_630();

    public void method_2819(class_742 player, float limbAngle, float limbDistance, float age, float headYaw, float headPitch) {
        for (class_630 p : new class_630[]{field_3398, field_3391, field_3401, field_27433, field_3392, field_3397}) {
            p.field_3654 = p.field_3675 = p.field_3674 = 0;
        }
        field_3398.field_3675 = (float) Math.toRadians(headYaw);
        field_3398.field_3654 = (float) Math.toRadians(headPitch);
        ExampleHost.returning(this, "method_2819", null, player, limbAngle, limbDistance, age, headYaw, headPitch);
    }
}
