// Stand-in for the mod loader's mod list (Fabric Loader / NeoForge FML): the mods whose metadata is on the class path.
package stubloader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ModRegistry {
    private static final Map<String, String> VERSIONS = new LinkedHashMap<>();

    public static boolean isLoaded(String id) {
        return VERSIONS.containsKey(id);
    }

    // Null when the mod is not loaded.
    public static String version(String id) {
        return VERSIONS.get(id);
    }

    /**
     * Fabric Loader takes the game directory from the launch arguments; here it comes from the
     * stubloader.gameDir system property, and when that is unset the empty path resolves to the
     * working directory.
     */
    public static Path gameDir() {
        return Path.of(System.getProperty("stubloader.gameDir", "")).toAbsolutePath();
    }

    // Reads every fabric.mod.json and META-INF/neoforge.mods.toml; returns the kept mods' mixin configs.
    static List<String> load(Set<String> excluded) throws IOException {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            JsonObject json = JsonParser.parseString(read(url)).getAsJsonObject();
            String id = json.get("id").getAsString();
            if (excluded.contains(id)) continue;
            VERSIONS.put(id, json.get("version").getAsString());
            if (json.has("mixins")) {
                for (JsonElement mixin : json.getAsJsonArray("mixins")) {
                    // The environment key of an object entry is ignored, so client-only and
                    // server-only configs are all applied, where Fabric Loader applies only those
                    // for the current side.
                    configs.add(mixin.isJsonObject() ? mixin.getAsJsonObject().get("config").getAsString() : mixin.getAsString());
                }
            }
        }
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            // Only [[mods]] modId/version and [[mixins]] config are read, one key = "value" a line.
            List<String> ids = new ArrayList<>();
            List<String> mixins = new ArrayList<>();
            String section = "";
            String id = null;
            for (String line : read(url).split("\n")) {
                line = line.strip();
                if (line.startsWith("[")) {
                    section = line;
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq < 0 || line.startsWith("#")) continue;
                String key = line.substring(0, eq).strip();
                String value = line.substring(eq + 1).strip().replace("\"", "");
                if (section.equals("[[mods]]") && key.equals("modId")) {
                    ids.add(id = value);
                } else if (section.equals("[[mods]]") && key.equals("version") && !excluded.contains(id)) {
                    // The value is kept as written apart from its quotes, so a placeholder such as
                    // ${file.jarVersion}, which NeoForge FML fills in from the jar, stays literal
                    // here.
                    VERSIONS.put(id, value);
                } else if (section.equals("[[mixins]]") && key.equals("config")) {
                    mixins.add(value);
                }
            }
            // Applied unless every mod of the file is excluded.
            if (!excluded.containsAll(ids)) configs.addAll(mixins);
        }
        return configs;
    }

    private static String read(URL url) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
            return String.join("\n", reader.lines().toList());
        }
    }
}
