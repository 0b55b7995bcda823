/* Stand-in for the game's 3D matrix stack (class_4587): entries of a position and a normal matrix. */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class class_4587 {
    public static final class class_4665 {
        private final Matrix4f pose;
        private final Matrix3f normal;

        class_4665(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f method_23761() {
            return pose;
        }

        public Matrix3f method_23762() {
            return normal;
        }
    }

    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_22903() {
        class_4665 e = stack.peek();
        stack.push(new class_4665(new Matrix4f(e.pose), new Matrix3f(e.normal)));
    }

    public void method_22909() {
        stack.pop();
    }

    public class_4665 method_23760() {
        return stack.peek();
    }

    public void method_46416(float x, float y, float z) {
        stack.peek().pose.translate(x, y, z);
    }

    /**
     * For unequal factors this stub scales the normal matrix only by their signs, while the game
     * scales it by their inverses.
     */
    public void method_22905(float x, float y, float z) {
        stack.peek().pose.scale(x, y, z);
        stack.peek().normal.scale(Math.signum(x), Math.signum(y), Math.signum(z));
    }

    public void method_22907(Quaternionfc q) {
        stack.peek().pose.rotate(q);
        stack.peek().normal.rotate(q);
    }
}
