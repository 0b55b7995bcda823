/*
 * Paints the sky with the Custom Sky theme: before method_3257 of class_761 draws the game's sky,
 * the theme's picture is drawn round the camera instead while the module is on.
 */
package net.pridevan.mixin;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_761;
import net.pridevan.module.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_761.class)
public class SkyMixin {
    @Inject(method = "method_3257", at = @At("HEAD"), cancellable = true)
    private void nitro$sky(class_4587 matrices, class_4597 consumers, CallbackInfo ci) {
        if (ModuleManager.SKY != null && ModuleManager.SKY.isEnabled() && ModuleManager.SKY.draw(matrices, consumers)) ci.cancel();
    }
}
