/*
 * Static initialisation fills DEFAULTS before SETTINGS reads the file, so DEFAULTS must stay
 * declared above SETTINGS. read either writes a fresh file with every default or loads the
 * existing one. It then builds new Properties holding exactly the DEFAULTS keys, each checked
 * against the kind of its default. The getters parse only these checked strings, so valueOf and
 * parseBoolean never see a value outside their set.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.config;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Settings read once from config/asyncparticles.properties, written with the defaults when absent;
 * bad values read as the default.
 */
public final class ConfigHelper {
    /**
     * Insertion order decides the order of keys in a newly written file.
     */
    static final Map<String, String> DEFAULTS = new LinkedHashMap<>();

    static {
        DEFAULTS.put("particleStormGpuRendering", "true");
        DEFAULTS.put("computeExecutionStage", ComputeExecutionStage.FRAME_START.name());
        DEFAULTS.put("opalLightDestructionColorPrediction", "true");
        DEFAULTS.put("fixParticleLightOnSableSublevel", "true");
        DEFAULTS.put("simplifySableParticleSkyLight", "true");
        // Read by MixinConfigHelper before the mixins apply.
        DEFAULTS.put("mixin.particleStorm", "true");
        DEFAULTS.put("mixin.opalLight", "true");
        DEFAULTS.put("mixin.immersivePortals", "true");
    }

    static final Properties SETTINGS = read(FabricLoader.getInstance().getConfigDir().resolve("asyncparticles.properties"));

    public static boolean isParticleStormGpuRendering() {
        return flag("particleStormGpuRendering");
    }

    public static ComputeExecutionStage getComputeExecutionStage() {
        // Cannot throw, since read has already replaced any unknown stage name with the default.
        return ComputeExecutionStage.valueOf(SETTINGS.getProperty("computeExecutionStage"));
    }

    public static boolean isOpalLightDestructionColorPrediction() {
        return flag("opalLightDestructionColorPrediction");
    }

    public static boolean fixParticleLightOnSableSublevel() {
        return flag("fixParticleLightOnSableSublevel");
    }

    public static boolean simplifySableParticleSkyLight() {
        return flag("simplifySableParticleSkyLight");
    }

    static boolean flag(String key) {
        return Boolean.parseBoolean(SETTINGS.getProperty(key));
    }

    /** Each setting from the file if valid, else its default. */
    static Properties read(Path file) {
        Properties read = new Properties();
        try {
            // On first run, only the defaults file is written and read stays empty, so every key
            // takes its default.
            if (Files.notExists(file)) {
                StringBuilder text = new StringBuilder("# AsyncParticles settings; a missing or invalid value reads as its default.\n");
                DEFAULTS.forEach((key, value) -> text.append(key).append('=').append(value).append('\n'));
                Files.createDirectories(file.getParent());
                Files.writeString(file, text);
            } else {
                try (Reader reader = Files.newBufferedReader(file)) {
                    read.load(reader);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // An I/O failure or a malformed file discards everything read, so all settings fall
            // back together.
            read.clear();
        }
        Properties settings = new Properties();
        DEFAULTS.forEach((key, value) -> {
            // Only surrounding whitespace is removed and the match is case-sensitive: "TRUE" or
            // "frame_start" is invalid and becomes the default.
            String setting = read.getProperty(key, value).strip();
            // The default decides the kind: a "true" or "false" default makes the key boolean, and
            // any other default is checked against the stage names.
            boolean valid = value.equals("true") || value.equals("false")
                    ? setting.equals("true") || setting.equals("false")
                    : Arrays.stream(ComputeExecutionStage.values()).anyMatch(stage -> stage.name().equals(setting));
            settings.setProperty(key, valid ? setting : value);
        });
        return settings;
    }
}
