/* Stand-in for the game's first-start accessibility screen (class_8032): Continue clears the
 * option and goes on to the title screen. */
package net.minecraft;

public class class_8032 extends class_437 {
    public class_8032() {
        super(class_2561.method_43470("Welcome"));
    }

    @Override
    protected void method_25426() {
        buttons.add(class_4185.method_46430(class_2561.method_43470("Continue"), b -> {
            field_22787.field_1690.field_41785 = false;
            field_22787.method_1507(new class_442());
        }).method_46434(field_22789 / 2 - 75, field_22790 - 40, 150, 20).method_46431());
    }
}
