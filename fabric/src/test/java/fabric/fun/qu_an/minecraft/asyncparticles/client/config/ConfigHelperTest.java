/*
 * Checks ConfigHelper.read on files in a JUnit temporary directory. A missing file is created,
 * along with its directory, holding DEFAULTS. Bad values fall back key by key, and an unparsable
 * file falls back as a whole.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigHelperTest {
    @TempDir
    Path dir;

    @Test
    void missingFileIsWrittenWithTheDefaults() throws IOException {
        Path file = dir.resolve("config/asyncparticles.properties");
        assertEquals(ConfigHelper.DEFAULTS, ConfigHelper.read(file));
        Properties written = new Properties();
        written.load(new StringReader(Files.readString(file)));
        assertEquals(ConfigHelper.DEFAULTS, written);
    }

    @Test
    void malformedValuesAndFilesReadAsTheDefaults() throws IOException {
        // Properties trims the spaces around the equals sign, so false is kept, while SOON and yes
        // are rejected and read as their defaults.
        Path file = Files.writeString(dir.resolve("a"), "particleStormGpuRendering = false\ncomputeExecutionStage=SOON\nmixin.particleStorm=yes\n");
        Properties settings = ConfigHelper.read(file);
        assertEquals("false", settings.getProperty("particleStormGpuRendering"));
        assertEquals("FRAME_START", settings.getProperty("computeExecutionStage"));
        assertEquals("true", settings.getProperty("mixin.particleStorm"));
        Files.writeString(file, "particleStormGpuRendering=false\nx=\\u12\n");
        assertEquals(ConfigHelper.DEFAULTS, ConfigHelper.read(file));
    }
}
