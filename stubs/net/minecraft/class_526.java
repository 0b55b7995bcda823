/* Stand-in for the game's world-select screen (class_526): its title and one button that enters a
 * new world; Esc goes back to the screen before. The world list is not rebuilt. */
package net.minecraft;

public class class_526 extends class_437 {
    private final class_437 parent;

    public class_526(class_437 parent) {
        super(class_2561.method_43470("Select World"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        buttons.add(class_4185.method_46430(class_2561.method_43470("Create New World"), b -> field_22787.openWorld("New World"))
                .method_46434(field_22789 / 2 - 100, field_22790 - 38, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        g.method_51433(field_22787.field_1772, "Select World", field_22789 / 2 - 30, 20, 0xFFFFFFFF, true);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
