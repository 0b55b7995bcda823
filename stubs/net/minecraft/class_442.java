/* Stand-in for the game's title screen (class_442): singleplayer opens a world, multiplayer and
 * options have no screens here, quit stops the client. */
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43470("Title"));
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 100, y = field_22790 / 4 + 48;
        buttons.add(class_4185.method_46430(class_2561.method_43470("Singleplayer"),
                b -> field_22787.openWorld("New World")).method_46434(x, y, 200, 20).method_46431());
        buttons.add(class_4185.method_46430(class_2561.method_43470("Quit Game"),
                b -> field_22787.method_1592()).method_46434(x, y + 48, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        g.method_51433(field_22787.field_1772, "MINECRAFT", field_22789 / 2 - 27, 30, 0xFFFFFFFF, true);
    }

    @Override
    public void method_25419() {
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
