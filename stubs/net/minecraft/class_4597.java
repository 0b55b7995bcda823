/* Stand-in for the game's vertex consumer provider (class_4597). Its class_4598 keeps the vertices
 * given in one frame by render layer; nothing is rasterised. */
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface class_4597 {
    class_4588 method_23486(class_1921 layer);

    class class_4598 implements class_4597 {
        /** One vertex: its place and colour. */
        public static final class Vertex {
            public final float x, y, z;
            public int color = -1;

            Vertex(float x, float y, float z) {
                this.x = x;
                this.y = y;
                this.z = z;
            }
        }

        public final Map<class_1921, List<Vertex>> drawn = new LinkedHashMap<>();

        @Override
        public class_4588 method_23486(class_1921 layer) {
            List<Vertex> list = drawn.computeIfAbsent(layer, k -> new ArrayList<>());
            return new class_4588() {
                public class_4588 method_22912(float x, float y, float z) {
                    list.add(new Vertex(x, y, z));
                    return this;
                }

                public class_4588 method_39415(int argb) {
                    list.get(list.size() - 1).color = argb;
                    return this;
                }

                // The texture coordinates, overlay, light and normal given here are dropped, and
                // only place and colour are kept; in the game, each of these calls sets that
                // element of the current vertex.
                public class_4588 method_22913(float u, float v) {
                    return this;
                }

                public class_4588 method_22922(int overlay) {
                    return this;
                }

                public class_4588 method_60803(int light) {
                    return this;
                }

                public class_4588 method_22914(float x, float y, float z) {
                    return this;
                }
            };
        }

        /** Every vertex of the frame, of all layers. */
        public List<Vertex> all() {
            return drawn.values().stream().flatMap(List::stream).toList();
        }
    }
}
