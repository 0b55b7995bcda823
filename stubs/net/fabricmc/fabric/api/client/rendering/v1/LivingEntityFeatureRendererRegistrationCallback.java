/* Stand-in for the loader API's callback that adds feature layers to entity renderers. */
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3887;

public interface LivingEntityFeatureRendererRegistrationCallback {
    Event<LivingEntityFeatureRendererRegistrationCallback> EVENT = new Event<>();

    void registerRenderers(Object entityType, Object entityRenderer, RegistrationHelper helper, Object context);

    interface RegistrationHelper {
        void register(class_3887 layer);
    }
}
