/*
 * Sees mouse buttons going down: after method_1601 of class_312 returns, a left-button press is
 * counted for the CPS module.
 */
package net.pridevan.mixin;

import net.minecraft.class_312;
import net.pridevan.modules.HudModules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public class MouseMixin {
    @Inject(method = "method_1601", at = @At("RETURN"))
    private void nitro$click(long window, int button, int action, int mods, CallbackInfo ci) {
        if (action == 1 && button == 0) HudModules.Cps.click();
    }
}
