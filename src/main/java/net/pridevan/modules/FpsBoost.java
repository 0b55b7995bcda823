/*
 * Frame-rate settings applied to the game's options every tick.
 */
package net.pridevan.modules;

import net.pridevan.module.Module;

public class FpsBoost extends Module {
    public FpsBoost() {
        super("fpsboost", "FPS Boost", "Trades a little looks for a higher frame rate.", Category.PERFORMANCE, "FPS", false);
    }

    public void sync() {
    }
}
