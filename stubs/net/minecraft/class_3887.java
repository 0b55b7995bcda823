/* Stand-in for the game's feature layer of an entity renderer (class_3887): drawn after the model,
 * once per player. */
package net.minecraft;

public abstract class class_3887 {
    public abstract void render(class_742 player, float tickDelta);
}
