// Stand-in for Minecraft's ClientLevel (class_638): block states (method_8501) and light (stand-in setLight) in maps;
// unset blocks are air, unset light is sky 15 / block 0. Fluids come from blocks (water: class_2246.field_10382).
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_638 extends class_1937 {
    private final Map<Long, class_2680> blocks = new ConcurrentHashMap<>();
    private final Map<Long, Integer> skyLight = new ConcurrentHashMap<>();
    private final Map<Long, Integer> blockLight = new ConcurrentHashMap<>();
    private float skyDarken = 1.0F;

    public class_638() {
        this(new class_2874(0.0F));
    }

    public class_638(class_2874 dimensionType) {
        super(dimensionType);
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos.method_10063());
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    /**
     * Only the map changes: no neighbour updates or light work, so light stays as setLight left
     * it.
     */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        if (state.method_26215()) {
            blocks.remove(pos.method_10063());
        } else {
            blocks.put(pos.method_10063(), state);
        }
        // Always true, while Minecraft returns false when nothing changed.
        return true;
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return null;
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    @Override
    public int method_8314(class_1944 layer, class_2338 pos) {
        Integer value = (layer == class_1944.field_9284 ? skyLight : blockLight).get(pos.method_10063());
        return value != null ? value : layer == class_1944.field_9284 ? 15 : 0;
    }

    public void setLight(class_1944 layer, class_2338 pos, int value) {
        (layer == class_1944.field_9284 ? skyLight : blockLight).put(pos.method_10063(), value);
    }

    /**
     * Fixed, whatever dimension type was passed in.
     */
    @Override
    public int method_31605() {
        return 384;
    }

    @Override
    public int method_31607() {
        return -64;
    }

    public float method_23783(float partialTick) {
        return skyDarken;
    }

    public void setSkyDarken(float skyDarken) {
        this.skyDarken = skyDarken;
    }

    public int method_23789() {
        return 0;
    }
}
