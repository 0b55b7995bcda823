/* Stand-in for the game's pause screen (class_433): back to the game, and leave the world. */
package net.minecraft;

public class class_433 extends class_437 {
    private final boolean showMenu;

    public class_433(boolean showMenu) {
        super(class_2561.method_43470("Game Menu"));
        this.showMenu = showMenu;
    }

    public boolean method_53558() {
        return showMenu;
    }

    /**
     * Only Back to Game and quit are built; the game's menu has more buttons.
     */
    @Override
    protected void method_25426() {
        if (!showMenu) return;
        int x = field_22789 / 2 - 102, y = field_22790 / 4 + 8;
        buttons.add(class_4185.method_46430(class_2561.method_43470("Back to Game"),
                b -> field_22787.method_1507(null)).method_46434(x, y, 204, 20).method_46431());
        buttons.add(class_4185.method_46430(class_2561.method_43470("Save and Quit to Title"),
                b -> field_22787.method_73360(class_638.field_61021)).method_46434(x, y + 96, 204, 20).method_46431());
    }
}
