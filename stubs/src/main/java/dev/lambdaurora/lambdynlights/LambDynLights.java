// Stand-in for LambDynLights (dev.lambdaurora.lambdynlights), not its code: written from bakeries_sim's calls.
package dev.lambdaurora.lambdynlights;

import dev.lambdaurora.lambdynlights.api.DynamicLightsContext;
import dev.lambdaurora.lambdynlights.api.DynamicLightsInitializer;
import dev.lambdaurora.lambdynlights.api.entity.EntityLightSourceManager;
import dev.lambdaurora.lambdynlights.api.entity.luminance.EntityLuminance;
import dev.lambdaurora.lambdynlights.api.event.Event;
import dev.lambdaurora.lambdynlights.api.item.ItemLightSourceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The LambDynLights side the host calls once the client is set up ({@link #initialize()}): it reads every
 * {@code META-INF/neoforge.mods.toml} on the classpath, takes each {@code [modproperties.<modid>]}
 * {@code "lambdynlights:initializer"} class (a string or a list of strings), constructs it and calls
 * {@code onInitializeDynamicLights}, then runs the entity light source registrations. On each client tick it
 * computes every entity's light from what its type registered ({@link #standinLuminance}); no light is drawn.
 */
public final class LambDynLights {
    public static final String INITIALIZER_KEY = "lambdynlights:initializer";

    private static final EntityManager ENTITIES = new EntityManager();
    private static final DynamicLightsContext CONTEXT = new DynamicLightsContext() {
        @Override
        public EntityLightSourceManager entityLightSourceManager() {
            return ENTITIES;
        }
    };
    /**
     * Every entity luminance here is called with an item light source manager that has no members,
     * unlike LambDynLights, whose item light source manager reports how much light an item stack
     * gives off.
     */
    private static final ItemLightSourceManager ITEMS = new ItemLightSourceManager() { };
    private static boolean initialized;

    private LambDynLights() {
    }

    public static synchronized void initialize() {
        if (initialized) return;
        initialized = true;
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = LambDynLights.class.getClassLoader();
        Map<String, List<String>> byMod = readInitializers(cl);
        for (Map.Entry<String, List<String>> entry : byMod.entrySet()) {
            for (String className : entry.getValue()) {
                DynamicLightsInitializer initializer;
                try {
                    initializer = (DynamicLightsInitializer) Class.forName(className, true, cl)
                            .getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException | ClassCastException e) {
                    throw new IllegalStateException("LambDynLights: cannot create initializer " + className
                            + " of mod " + entry.getKey(), e);
                }
                initializer.onInitializeDynamicLights(CONTEXT);
            }
        }
        ENTITIES.runRegistrations();
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> ENTITIES.tick(Minecraft.getInstance().level));
    }

    /** The light (0-15) the entity gave off at the last client tick. */
    public static int standinLuminance(Entity entity) {
        return ENTITIES.lights.getOrDefault(entity, 0);
    }

    /** modid -> initializer class names, from every neoforge.mods.toml on the class path. */
    static Map<String, List<String>> readInitializers(ClassLoader cl) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        try {
            Enumeration<URL> files = cl.getResources("META-INF/neoforge.mods.toml");
            while (files.hasMoreElements()) {
                URL url = files.nextElement();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    parseToml(reader, out);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("LambDynLights: cannot read mod metadata", e);
        }
        return out;
    }

    private static void parseToml(BufferedReader reader, Map<String, List<String>> out) throws IOException {
        String table = "";
        String line;
        while ((line = reader.readLine()) != null) {
            line = stripComment(line).trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("[")) {
                table = line.replaceAll("^\\[+|\\]+$", "").replace("\"", "").replace("'", "").trim();
                continue;
            }
            int eq = indexOutsideQuotes(line, '=');
            if (eq < 0 || !table.startsWith("modproperties.")) continue;
            String key = unquote(line.substring(0, eq).trim());
            if (!INITIALIZER_KEY.equals(key)) continue;
            String modId = table.substring("modproperties.".length());
            String value = line.substring(eq + 1).trim();
            List<String> classes = out.computeIfAbsent(modId, k -> new ArrayList<>());
            if (value.startsWith("[")) {
                String body = value.substring(1, value.lastIndexOf(']') < 0 ? value.length() : value.lastIndexOf(']'));
                for (String part : body.split(",")) {
                    String name = unquote(part.trim());
                    if (!name.isEmpty()) classes.add(name);
                }
            } else {
                classes.add(unquote(value));
            }
        }
    }

    private static String stripComment(String line) {
        int hash = indexOutsideQuotes(line, '#');
        return hash < 0 ? line : line.substring(0, hash);
    }

    private static int indexOutsideQuotes(String s, char c) {
        char quote = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (quote != 0) {
                if (ch == quote) quote = 0;
            } else if (ch == '"' || ch == '\'') {
                quote = ch;
            } else if (ch == c) {
                return i;
            }
        }
        return -1;
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && (s.startsWith("\"") && s.endsWith("\"") || s.startsWith("'") && s.endsWith("'"))) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static final class EntityManager implements EntityLightSourceManager {
        private final Event<OnRegister> onRegister = new Event<>();
        private final Map<EntityType<?>, List<EntityLuminance>> luminances = new HashMap<>();
        private final Map<Entity, Integer> lights = new HashMap<>();

        @Override
        public Event<OnRegister> onRegisterEvent() {
            return onRegister;
        }

        void runRegistrations() {
            RegisterContext ctx = (type, values) ->
                    Collections.addAll(luminances.computeIfAbsent(type, k -> new ArrayList<>()), values);
            for (OnRegister listener : onRegister.listeners()) {
                listener.onRegister(ctx);
            }
        }

        /** Every entity of the client level: the highest of its type's luminances. */
        void tick(Level level) {
            lights.clear();
            if (level == null) return;
            for (Entity entity : level.getEntities((Entity) null, AABB.INFINITE, e -> true)) {
                int light = 0;
                for (EntityLuminance l : luminances.getOrDefault(entity.getType(), List.of())) {
                    light = Math.max(light, l.getLuminance(ITEMS, entity));
                }
                lights.put(entity, Math.min(15, light));
            }
        }
    }
}
