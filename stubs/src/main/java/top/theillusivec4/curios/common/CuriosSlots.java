// Stand-in for Curios (top.theillusivec4.curios), not its code: written from bakeries_sim's calls.
package top.theillusivec4.curios.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

/**
 * Curios slot types and which entity types have them, read as Curios does from data on the classpath:
 * {@code data/<ns>/curios/slots/<id>.json} ({@code size}, {@code validators}) and
 * {@code data/<ns>/curios/entities/<name>.json} ({@code entities}, {@code slots}).
 */
public final class CuriosSlots {
    public record SlotType(String id, int size, List<Identifier> validators) {
    }

    private static final Pattern SLOT_FILE = Pattern.compile("data/([^/]+)/curios/slots/(.+)\\.json");
    private static final Pattern ENTITY_FILE = Pattern.compile("data/([^/]+)/curios/entities/(.+)\\.json");

    private static final Map<String, SlotType> TYPES = new LinkedHashMap<>();
    private static final Map<String, Set<String>> ENTITY_SLOTS = new LinkedHashMap<>();
    private static boolean loaded;

    private CuriosSlots() {
    }

    public static synchronized Optional<SlotType> get(String id) {
        ensureLoaded();
        return Optional.ofNullable(TYPES.get(id));
    }

    public static synchronized Map<String, SlotType> all() {
        ensureLoaded();
        return Map.copyOf(TYPES);
    }

    public static synchronized List<SlotType> slotsFor(LivingEntity entity) {
        ensureLoaded();
        Identifier typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        Set<String> ids = typeId == null ? null : ENTITY_SLOTS.get(typeId.toString());
        List<SlotType> out = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                SlotType type = TYPES.get(id);
                if (type != null && type.size() > 0) out.add(type);
            }
        }
        return out;
    }

    private static String normalize(String entityTypeId) {
        return entityTypeId.contains(":") ? entityTypeId : "minecraft:" + entityTypeId;
    }

    private static void ensureLoaded() {
        // Reads the classpath only once, on the first call, and never again. Curios itself reads
        // these files through the game's datapack reload, so there a reload can change slot types
        // and entity assignments; here they stay fixed for the rest of the process.
        if (loaded) return;
        loaded = true;
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = CuriosSlots.class.getClassLoader();
        try {
            Enumeration<URL> roots = cl.getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    Path dataDir = Paths.get(url.toURI());
                    Path root = dataDir.getParent();
                    try (Stream<Path> files = Files.walk(dataDir)) {
                        for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                            String rel = root.relativize(p).toString().replace('\\', '/');
                            try (InputStream in = Files.newInputStream(p)) {
                                accept(rel, in);
                            }
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection conn = (JarURLConnection) url.openConnection();
                    conn.setUseCaches(false);
                    try (JarFile jar = conn.getJarFile()) {
                        for (JarEntry entry : (Iterable<JarEntry>) jar.stream().sorted((a, b) -> a.getName().compareTo(b.getName()))::iterator) {
                            if (entry.isDirectory() || !entry.getName().startsWith("data/")) continue;
                            try (InputStream in = jar.getInputStream(entry)) {
                                accept(entry.getName(), in);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Curios: cannot read slot data from the classpath", e);
        }
    }

    private static void accept(String path, InputStream in) throws IOException {
        Matcher slot = SLOT_FILE.matcher(path);
        Matcher entities = ENTITY_FILE.matcher(path);
        if (!slot.matches() && !entities.matches()) return;
        JsonObject json;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        if (slot.matches()) {
            String id = slot.group(2);
            int size = json.has("size") ? json.get("size").getAsInt() : 1;
            List<Identifier> validators = new ArrayList<>();
            if (json.has("validators")) {
                for (JsonElement e : json.getAsJsonArray("validators")) validators.add(Identifier.parse(e.getAsString()));
            }
            SlotType old = TYPES.get(id);
            boolean replace = json.has("replace") && json.get("replace").getAsBoolean();
            if (old != null && !replace) {
                List<Identifier> merged = new ArrayList<>(old.validators());
                for (Identifier v : validators) if (!merged.contains(v)) merged.add(v);
                TYPES.put(id, new SlotType(id, Math.max(old.size(), size), merged));
            } else {
                TYPES.put(id, new SlotType(id, size, validators));
            }
        } else {
            JsonArray types = json.getAsJsonArray("entities");
            JsonArray slots = json.getAsJsonArray("slots");
            if (types == null || slots == null) return;
            for (JsonElement t : types) {
                Set<String> set = ENTITY_SLOTS.computeIfAbsent(normalize(t.getAsString()), k -> new LinkedHashSet<>());
                for (JsonElement s : slots) set.add(s.getAsString());
            }
        }
    }
}
