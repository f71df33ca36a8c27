/*
 * Rethrows any Throwable, checked ones included, without wrapping it and without needing a throws
 * clause.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.util;

public final class ExceptionUtil {
    /** Throws it unchecked; the return type lets callers write {@code throw ExceptionUtil.toThrowDirectly(e)}. */
    public static RuntimeException toThrowDirectly(Throwable throwable) {
        // Never returns normally. With T inferred as RuntimeException, the compiler asks for no
        // throws clause.
        throw ExceptionUtil.<RuntimeException>sneakyThrow(throwable);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable throwable) throws T {
        // The cast is erased at runtime, so the original exception object is thrown unchanged.
        throw (T) throwable;
    }
}
