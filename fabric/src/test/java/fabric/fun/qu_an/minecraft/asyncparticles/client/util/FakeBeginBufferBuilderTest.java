/*
 * Checks the shared FakeBeginBufferBuilder.INSTANCE: two method_1328 calls in a row succeed,
 * method_1326 afterwards throws IllegalStateException, and the field_1555 declared on class_287
 * stays null.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.util;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_293;

import org.junit.jupiter.api.Test;

class FakeBeginBufferBuilderTest {
    @Test
    void beginNeverStartsBuildingAndNoBufferIsHeld() throws ReflectiveOperationException {
        var builder = FakeBeginBufferBuilder.INSTANCE;
        builder.method_1328(class_293.class_5596.field_27382, class_290.field_1584);
        // A real builder would throw "Already building!" here and accept the end.
        builder.method_1328(class_293.class_5596.field_27382, class_290.field_1584);
        assertThrows(IllegalStateException.class, builder::method_1326);
        // Looked up on class_287, where the field is declared, because getDeclaredField on the
        // builder's own class would not find an inherited field.
        var buffer = class_287.class.getDeclaredField("field_1555");
        buffer.setAccessible(true);
        assertNull(buffer.get(builder));
    }
}
