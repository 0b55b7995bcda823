/* Stand-in for the game's feature layer of an entity renderer (class_3887), made with the renderer as
 * its context: drawn after the model, once per player, in the model's space (1 = a block, y down, 0 at
 * the neck). */
package net.minecraft;

public abstract class class_3887 {
    protected class_3887(class_3883 context) {
    }

    public abstract void method_4199(class_4587 matrices, class_4597 consumers, int light, class_742 player, float limbAngle,
                                     float limbDistance, float tickDelta, float age, float headYaw, float headPitch);
}
