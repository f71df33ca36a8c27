/*
 * Keeps one value per thread, made by the supplier on that thread's first get. The given check is
 * asked on every get: where it says main thread, the value lives in one unsynchronized field,
 * elsewhere in a ThreadLocal built from the same supplier.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.util;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** A per-thread value; the main thread's is a plain field, skipping the ThreadLocal lookup. */
public final class ParticleThreadLocal<T> {
    private final BooleanSupplier isMainThread;
    private final Supplier<T> supplier;
    private final ThreadLocal<T> others;
    private T main;

    private ParticleThreadLocal(BooleanSupplier isMainThread, Supplier<T> supplier) {
        this.isMainThread = isMainThread;
        this.supplier = supplier;
        this.others = ThreadLocal.withInitial(supplier);
    }

    public static <T> ParticleThreadLocal<T> withInitial(BooleanSupplier isMainThread, Supplier<T> supplier) {
        return new ParticleThreadLocal<>(isMainThread, supplier);
    }

    public T get() {
        if (!isMainThread.getAsBoolean()) {
            return others.get();
        }
        // A null from the supplier is not kept, so the main thread calls the supplier again on
        // every get.
        if (main == null) {
            main = supplier.get();
        }
        return main;
    }
}
