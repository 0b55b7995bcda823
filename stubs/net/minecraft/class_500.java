/* Stand-in for the game's multiplayer screen (class_500): its title and Done back to the screen
 * before; the server list is not rebuilt. */
package net.minecraft;

public class class_500 extends class_437 {
    private final class_437 parent;

    public class_500(class_437 parent) {
        super(class_2561.method_43470("Play Multiplayer"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        buttons.add(class_4185.method_46430(class_2561.method_43470("Done"), b -> field_22787.method_1507(parent))
                .method_46434(field_22789 / 2 - 100, field_22790 - 38, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        g.method_51433(field_22787.field_1772, "Play Multiplayer", field_22789 / 2 - 40, 20, 0xFFFFFFFF, true);
    }
}
