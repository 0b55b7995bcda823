/*
 * A client module: an id, a name, a description, a category, a short tag, whether it is on, and
 * its settings in the order they were added.
 */
package net.pridevan.module;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

public abstract class Module {
    public enum Category { HUD, VISUAL, UTILITY, PERFORMANCE }

    protected final class_310 mc = class_310.method_1551();
    public final String id, name, description, tag;
    public final Category category;
    public final List<Setting<?>> settings = new ArrayList<>();
    private boolean enabled;

    protected Module(String id, String name, String description, Category category, String tag, boolean enabled) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
        this.tag = tag;
        this.enabled = enabled;
    }

    protected <S extends Setting<?>> S add(S s) {
        settings.add(s);
        return s;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean on) {
        if (on == enabled) return;
        enabled = on;
        if (on) onEnable();
        else onDisable();
    }

    protected void onEnable() {
    }

    protected void onDisable() {
    }

    public void onTick() {
    }
}
