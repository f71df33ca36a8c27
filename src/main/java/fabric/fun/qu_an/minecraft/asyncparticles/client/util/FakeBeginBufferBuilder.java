package fabric.fun.qu_an.minecraft.asyncparticles.client.util;

import net.minecraft.class_287;
import net.minecraft.class_293;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.system.MemoryUtil;

/**
 * Shared builder whose begin call does nothing and which holds no native buffer.
 */
public class FakeBeginBufferBuilder extends class_287 {
    public static final FakeBeginBufferBuilder INSTANCE = new FakeBeginBufferBuilder();

    private FakeBeginBufferBuilder() {
        // The superclass still allocates here; the buffer is freed right after.
        super(0);

        // free the buffer allocated by the superclass constructor
        MemoryUtil.memFree(field_1555);
        // Nulled so the freed memory is never reused; writing vertices here is invalid.
        field_1555 = null;
    }

    @Override
    public void method_1328(class_293.@NotNull class_5596 mode, @NotNull class_293 format) {
        // intentionally does not start building
    }
}
