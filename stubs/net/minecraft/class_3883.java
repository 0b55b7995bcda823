/* Stand-in for the game's feature renderer context (class_3883): the renderer that hands its model to
 * its feature layers. */
package net.minecraft;

public interface class_3883 {
    class_591 method_4038();
}
