/*
 * Rewrites the text returned by method_1918 of class_355: after the original returns,
 * TAB_LOGO.decorate receives the entry and that text, and its result replaces the return value.
 */
package net.pridevan.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;
import net.pridevan.module.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_355.class, priority = 1500)
public class PlayerTabOverlayMixin {
    @Inject(method = "method_1918", at = @At("RETURN"), cancellable = true)
    private void nitro$logo(class_640 info, CallbackInfoReturnable<class_2561> cir) {
        // TAB_LOGO is null until ModuleManager.init runs; the original text stays then.
        if (ModuleManager.TAB_LOGO != null) {
            cir.setReturnValue(ModuleManager.TAB_LOGO.decorate(info, cir.getReturnValue()));
        }
    }
}
