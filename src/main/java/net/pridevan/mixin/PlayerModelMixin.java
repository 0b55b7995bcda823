/*
 * Puts the emote pose on each player's model: after method_2819 of class_591 has set the model's
 * angles for a player, its arms, legs and body are turned to that player's pose while an emote plays.
 */
package net.pridevan.mixin;

import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.pridevan.cosmetics.AccessoryLayer;
import net.pridevan.cosmetics.Cosmetics;
import net.pridevan.cosmetics.Emotes;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_591.class)
public class PlayerModelMixin {
    @Shadow @Final public class_630 field_3391, field_3401, field_27433, field_3392, field_3397;

    @Inject(method = "method_2819", at = @At("RETURN"))
    private void nitro$emotePose(class_742 player, float limbAngle, float limbDistance, float age, float headYaw,
                                 float headPitch, CallbackInfo ci) {
        Emotes.Pose p = AccessoryLayer.pose(player, Cosmetics.of(player), age % 1);
        if (p == null) return;
        field_3401.field_3654 = AccessoryLayer.rad(p.rightArmX());
        field_3401.field_3674 = AccessoryLayer.rad(p.rightArmZ());
        field_27433.field_3654 = AccessoryLayer.rad(p.leftArmX());
        field_27433.field_3674 = AccessoryLayer.rad(p.leftArmZ());
        field_3392.field_3654 = AccessoryLayer.rad(p.rightLegX());
        field_3397.field_3654 = AccessoryLayer.rad(p.leftLegX());
        field_3391.field_3675 = AccessoryLayer.rad(p.bodyY());
    }
}
