/*
 * Frame-rate settings applied to the game's options every tick; while off, or with a setting off,
 * the player's own values are back.
 */
package net.pridevan.modules;

import net.minecraft.class_315;
import net.minecraft.class_4063;
import net.minecraft.class_4066;
import net.pridevan.module.Module;
import net.pridevan.module.Setting;
import net.pridevan.modules.FeatureModules.Change;

/**
 * Three Change objects hold the clouds, entity shadows and particles options. sync puts each one
 * on only while the module is enabled and its matching switch is true; Change keeps the player's
 * value when it first puts and gives it back once the condition turns false. The shown code calls
 * sync only from onDisable, so anything that should take effect while the module is on needs its
 * own call to sync.
 */
public class FpsBoost extends Module {
    public final Setting.Bool clouds = add(new Setting.Bool("clouds", "Hide clouds", true));
    public final Setting.Bool shadows = add(new Setting.Bool("shadows", "Hide entity shadows", true));
    public final Setting.Bool particles = add(new Setting.Bool("particles", "Fewest particles", true));
    private final Change<class_4063> noClouds = Change.of(class_315::method_42528, class_4063.field_18162);
    private final Change<Boolean> noShadows = Change.of(class_315::method_42435, false);
    private final Change<class_4066> fewParticles = Change.of(class_315::method_42475, class_4066.field_18199);

    public FpsBoost() {
        super("fpsboost", "FPS Boost", "Trades a little looks for a higher frame rate.", Category.PERFORMANCE, "FPS", false);
    }

    public void sync() {
        noClouds.put(isEnabled() && clouds.get());
        noShadows.put(isEnabled() && shadows.get());
        fewParticles.put(isEnabled() && particles.get());
    }

    @Override
    protected void onDisable() {
        // setEnabled clears the enabled flag before calling onDisable, so sync sees it off and
        // gives all three options back.
        sync();
    }
}
