/* Stand-in for the game's feature layer of an entity renderer (class_3887): drawn after the model,
 * once per player, in the model's space (1 = a block, y down, 0 at the neck). */
package net.minecraft;

public abstract class class_3887 {
    public abstract void render(class_4587 matrices, class_4597 consumers, int light, class_742 player, float tickDelta);
}
