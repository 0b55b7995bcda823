/* Stand-in for the game's button (class_4185) with its builder (class_7840) and press action
 * (class_4241); drawn with its alpha. */
package net.minecraft;

public class class_4185 {
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 press;
        private int x, y, w = 150, h = 20;

        class_7840(class_2561 message, class_4241 press) {
            this.message = message;
            this.press = press;
        }

        public class_7840 method_46434(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, w, h, message, press);
        }
    }

    private final int x, y, w, h;
    private final class_2561 message;
    private final class_4241 press;
    private float alpha = 1f;

    private class_4185(int x, int y, int w, int h, class_2561 message, class_4241 press) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.message = message;
        this.press = press;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 press) {
        return new class_7840(message, press);
    }

    public class_2561 method_25369() {
        return message;
    }

    /**
     * Unlike the game's widget, there is no active or visible state, so the box test alone decides
     * a hit.
     */
    public boolean method_25405(double mx, double my) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    public void method_25350(float alpha) {
        this.alpha = alpha;
    }

    public void method_25306() {
        press.onPress(this);
    }

    /**
     * Drawn as a flat grey fill rather than the game's button sprites.
     */
    public void method_25394(class_332 g, int mx, int my, float delta) {
        int a = Math.round(alpha * 255) << 24;
        g.method_25294(x, y, x + w, y + h, a | (method_25405(mx, my) ? 0x5A5A5A : 0x3A3A3A));
        class_327 f = class_310.method_1551().field_1772;
        g.method_51433(f, message.getString(), x + (w - f.method_1727(message.getString())) / 2, y + (h - 8) / 2, a | 0xFFFFFF, true);
    }
}
