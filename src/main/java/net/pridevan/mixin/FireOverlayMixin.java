/*
 * Lowers the fire overlay: before method_23070 of class_4603 draws the fire, the pose is moved down
 * while the Low Fire module is on.
 */
package net.pridevan.mixin;

import net.minecraft.class_332;
import net.minecraft.class_4603;
import net.pridevan.module.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4603.class)
public class FireOverlayMixin {
    @Inject(method = "method_23070", at = @At("HEAD"))
    private void nitro$lowFire(class_332 g, CallbackInfo ci) {
        if (ModuleManager.LOW_FIRE != null && ModuleManager.LOW_FIRE.isEnabled()) {
            g.method_51448().translate(0, g.method_51443() * 0.3f);
        }
    }
}
