// Stand-in for MixinSquared's @TargetHandler: the handler, merged by another mixin, that an injector
// with method = "@MixinSquared:Handler" targets.
package com.bawnorton.mixinsquared;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface TargetHandler {
    /** Class name of the mixin that merged the handler. */
    String mixin();

    /** The handler's name as written in that mixin. */
    String name();
}
