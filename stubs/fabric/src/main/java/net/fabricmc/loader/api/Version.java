// Stand-in for Fabric Loader's Version: numeric parts compared in order (missing ones 0), a pre-release
// (after '-') below its release, build data (after '+') ignored.
package net.fabricmc.loader.api;

import java.util.Arrays;

public final class Version implements Comparable<Version> {
    private final int[] components;
    private final String preRelease;

    private Version(int[] components, String preRelease) {
        this.components = components;
        this.preRelease = preRelease;
    }

    public static Version parse(String text) throws VersionParsingException {
        String core = text.split("\\+", 2)[0];
        String[] parts = core.split("-", 2);
        try {
            return new Version(Arrays.stream(parts[0].split("\\.")).mapToInt(Integer::parseInt).toArray(),
                    parts.length > 1 ? parts[1] : null);
        } catch (NumberFormatException e) {
            // Fabric's Version.parse falls back to a string version instead of throwing.
            throw new VersionParsingException("Invalid version: " + text);
        }
    }

    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < Math.max(components.length, other.components.length); i++) {
            int a = i < components.length ? components[i] : 0;
            int b = i < other.components.length ? other.components[i] : 0;
            if (a != b) return Integer.compare(a, b);
        }
        if (preRelease == null || other.preRelease == null) {
            return preRelease == null ? (other.preRelease == null ? 0 : 1) : -1;
        }
        // Compares the tags as whole text, so beta.10 sorts below beta.2; Fabric compares numeric
        // parts as numbers.
        return preRelease.compareTo(other.preRelease);
    }
}
