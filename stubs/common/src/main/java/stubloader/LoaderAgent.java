// Stand-in for the mod loader's start (Fabric Loader's Knot / NeoForge FML): reads the mod list and weaves the mods' mixin configs.
package stubloader;

import com.bawnorton.mixinsquared.MixinSquaredBootstrap;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

// -javaagent:loader-agent.jar[=exclude=modA,modB]: excluded mods and their mixin configs are left out.
public final class LoaderAgent {
    private static final List<String> SKIPPED = List.of("java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "com/llamalad7/mixinextras/", "org/objectweb/asm/", "stubloader/");

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        Set<String> excluded = new HashSet<>();
        if (args != null && args.startsWith("exclude=")) {
            excluded.addAll(List.of(args.substring("exclude=".length()).split(",")));
        }
        List<String> configs = ModRegistry.load(excluded);

        // Named outright: Mixin's own services for other launchers fail to load when met first.
        System.setProperty("mixin.service", StubMixinService.class.getName());
        MixinBootstrap.init();
        // On Fabric MixinSquared starts from its own entrypoint; on NeoForge a mod's mixin plugin starts it.
        if (ClassLoader.getSystemResource("fabric.mod.json") != null) MixinSquaredBootstrap.init();
        configs.forEach(Mixins::addConfiguration);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((StubMixinService) MixinService.getService()).createTransformer();
        // MixinExtras needs the transformer to exist.
        MixinExtrasBootstrap.init();

        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || redefined != null || SKIPPED.stream().anyMatch(name::startsWith)) {
                    return null;
                }
                try {
                    String className = name.replace('/', '.');
                    return transformer.transformClassBytes(className, className, bytes);
                } catch (Throwable t) {
                    // The JVM drops it silently.
                    t.printStackTrace();
                    throw t;
                }
            }
        });
    }
}
