// Stand-in for FML (net.neoforged.fml), not its code: written from bakeries_sim's calls.
package net.neoforged.fml.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * A registered config: its spec and its file (CONFIGDIR/<modid>-<type>.toml). load() reads the
 * "key = value" lines under "[section]" headers into the spec and writes the file back with all values.
 */
public final class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private final Type type;
    private final IConfigSpec spec;
    private final String modId;
    private final Path file;

    public ModConfig(Type type, IConfigSpec spec, String modId, Path file) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.file = file;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return file.getFileName().toString();
    }

    /** Reads the file if present (bad values are reported and keep their defaults), then saves. */
    public void load() {
        try {
            if (Files.exists(file)) {
                String section = "";
                for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    String line = raw.strip();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("[") && line.endsWith("]")) {
                        section = line.substring(1, line.length() - 1).strip();
                        continue;
                    }
                    int eq = line.indexOf('=');
                    if (eq < 0) continue;
                    String key = line.substring(0, eq).strip();
                    // Everything after the first = is the value, including quotes and any trailing
                    // # comment. A TOML parser would strip both.
                    String value = line.substring(eq + 1).strip();
                    String path = section.isEmpty() ? key : section + "." + key;
                    if (!spec.standinSet(path, value)) {
                        org.slf4j.LoggerFactory.getLogger(ModConfig.class).warn("Config {}: bad or unknown entry {} = {}, default kept", getFileName(), path, value);
                    }
                }
            }
            save();
        } catch (IOException e) {
            org.slf4j.LoggerFactory.getLogger(ModConfig.class).error("Config {} could not be read/written", file, e);
        }
    }

    public void save() throws IOException {
        StringBuilder sb = new StringBuilder();
        String section = null;
        List<String> paths = spec.standinPaths();
        for (String path : paths) {
            int dot = path.lastIndexOf('.');
            String s = dot < 0 ? "" : path.substring(0, dot);
            if (!s.equals(section)) {
                if (!s.isEmpty()) sb.append(sb.length() > 0 ? "\n" : "").append('[').append(s).append("]\n");
                section = s;
            }
            String comment = spec.standinComment(path);
            if (comment != null && !comment.isEmpty()) {
                for (String c : comment.split("\n")) sb.append("#").append(c).append('\n');
            }
            sb.append(dot < 0 ? path : path.substring(dot + 1)).append(" = ").append(spec.standinGet(path)).append('\n');
        }
        Files.createDirectories(file.getParent());
        Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
    }
}
