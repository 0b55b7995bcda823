/* Stand-in for the game's world renderer (class_761): draws the sky through method_3257, where the
 * game's own sky is the plain sky colour. Where a handler at its head gives vertices in a layer with a
 * loaded texture instead, that texture is painted across the view (3D is not rasterised). */
package net.minecraft;

import net.pridevan.host.ExampleHost;

public class class_761 {
    public void method_3257(class_4587 matrices, class_4597 consumers) {
        ExampleHost.heading(this, "method_3257", matrices, consumers);
    }

    /** The example host's: the sky of one frame, onto the whole of g. */
    public void draw(class_332 g) {
        class_4597.class_4598 sky = new class_4597.class_4598();
        method_3257(new class_4587(), sky);
        g.method_25294(0, 0, g.method_51421(), g.method_51443(), 0xFF78A7FF);
        for (class_1921 layer : sky.drawn.keySet()) {
            if (layer.texture() != null && class_310.method_1551().method_1531().get(layer.texture()) != null) {
                g.method_25291(null, layer.texture(), 0, 0, 0, 0, g.method_51421(), g.method_51443(), g.method_51421(), g.method_51443(), -1);
            }
        }
    }
}
