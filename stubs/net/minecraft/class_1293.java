/* Stand-in for a status effect on an entity (class_1293): the effect, its level and the ticks left. */
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> effect;
    public int duration, amplifier;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_6880<class_1291> method_5579() {
        return effect;
    }

    public int method_5584() {
        return duration;
    }

    public int method_5578() {
        return amplifier;
    }
}
