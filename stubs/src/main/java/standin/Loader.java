// Stand-in for FML's mod loading (the host's part), not its code: written from bakeries_sim's calls.
package standin;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.IModInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * The host's mod loading (what FML does), shared by the example and the tests:
 * <pre>
 *   Loader.Loaded mods = Loader.load(BakeriesMod.class, BakeriesSimulation.class);
 * </pre>
 * For each @Mod class, in order: builds its mod bus (BusBuilder), adds its ModContainer to ModList,
 * constructs it with (IEventBus, ModContainer) and registers the static @SubscribeEvent methods of its
 * package's @EventBusSubscriber classes (mod-bus events on its bus, the others on NeoForge.EVENT_BUS,
 * Dist.CLIENT ones too). Then the vanilla registries are filled (their classes initialized) and these
 * events are posted to every mod bus in turn: RegisterEvent per registry, EntityAttributeCreationEvent,
 * RegisterPayloadHandlersEvent, RegisterCapabilitiesEvent, FMLCommonSetupEvent and, with a client half,
 * FMLClientSetupEvent, RegisterMenuScreensEvent, EntityRenderersEvent.RegisterRenderers /
 * RegisterLayerDefinitions, RegisterKeyMappingsEvent, RegisterRenderStateModifiersEvent.
 */
public final class Loader {
    private static final Logger LOGGER = LoggerFactory.getLogger(Loader.class);

    /** Classes whose static initializers register the vanilla entries (initialized before any registry event). */
    private static final List<String> VANILLA_BOOTSTRAP = List.of(
            "net.neoforged.neoforge.registries.NeoForgeRegistries",
            "net.minecraft.core.component.DataComponents",
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.world.inventory.MenuType");

    /** Order registries get their RegisterEvent in (the others follow in creation order). */
    private static final List<String> REGISTRY_ORDER = List.of(
            "neoforge:attachment_types", "minecraft:data_component_type", "minecraft:sound_event", "minecraft:mob_effect",
            "minecraft:particle_type", "minecraft:attribute", "minecraft:block", "minecraft:item", "minecraft:entity_type",
            "minecraft:block_entity_type", "minecraft:menu", "minecraft:creative_mode_tab");

    /** Mod-bus events that are not marked IModBusEvent (by class name). */
    private static final Set<String> MOD_BUS_EVENTS = Set.of(
            "net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent",
            "net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent",
            "net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent",
            "net.neoforged.neoforge.registries.RegisterEvent",
            "net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent",
            "net.neoforged.neoforge.client.event.RegisterMenuScreensEvent",
            "net.neoforged.neoforge.client.event.EntityRenderersEvent",
            "net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent",
            "net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent");

    private static boolean bootstrapped;

    private Loader() {
    }

    /** A loaded mod: its id, its instance, its mod bus and its container. */
    public record LoadedMod(String modId, Object instance, IEventBus modBus, ModContainer container) {
    }

    /** The loaded mods, in load order. */
    public record Loaded(List<LoadedMod> mods) {
        public LoadedMod mod(String modId) {
            return mods.stream().filter(m -> m.modId().equals(modId)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Mod not loaded: " + modId));
        }

        public IEventBus modBus(String modId) {
            return mod(modId).modBus();
        }

        /** Posts an event on every mod bus, in load order. */
        public <E extends Event> E postOnModBuses(E event) {
            for (LoadedMod m : mods) m.modBus().post(event);
            return event;
        }
    }

    /** Loads the given @Mod classes with a client half (see class comment). */
    public static Loaded load(Class<?>... modClasses) {
        return load(true, modClasses);
    }

    public static synchronized Loaded load(boolean withClient, Class<?>... modClasses) {
        NeoForge.EVENT_BUS.start();
        NetworkRegistry.init();
        bootstrapVanilla();
        List<LoadedMod> mods = new ArrayList<>();
        for (Class<?> modClass : modClasses) mods.add(construct(modClass));
        Loaded loaded = new Loaded(List.copyOf(mods));

        for (Registry<?> registry : orderedRegistries()) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            ResourceKey<? extends Registry<?>> key = (ResourceKey) registry.key();
            loaded.postOnModBuses(new RegisterEvent(key, registry));
        }
        postByName(loaded, "net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent");
        loaded.postOnModBuses(new RegisterPayloadHandlersEvent());
        postByName(loaded, "net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent");
        for (LoadedMod m : mods) m.modBus().post(new FMLCommonSetupEvent(m.container()));
        if (withClient) {
            for (LoadedMod m : mods) m.modBus().post(new FMLClientSetupEvent(m.container()));
            postByName(loaded, "net.neoforged.neoforge.client.event.RegisterMenuScreensEvent");
            postByName(loaded, "net.neoforged.neoforge.client.event.EntityRenderersEvent$RegisterRenderers");
            postByName(loaded, "net.neoforged.neoforge.client.event.EntityRenderersEvent$RegisterLayerDefinitions");
            postByName(loaded, "net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent");
            postByName(loaded, "net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent");
            // LambDynLights, loaded beside the mods, calls the initializers their metadata names
            dev.lambdaurora.lambdynlights.LambDynLights.initialize();
        }
        LOGGER.info("Loaded mods: {}", mods.stream().map(LoadedMod::modId).toList());
        return loaded;
    }

    /** Initializes the vanilla content classes once, so their entries are in BuiltInRegistries. */
    public static synchronized void bootstrapVanilla() {
        if (bootstrapped) return;
        bootstrapped = true;
        for (String name : VANILLA_BOOTSTRAP) {
            try {
                Class.forName(name, true, Loader.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                LOGGER.debug("Bootstrap class {} not present", name);
            }
        }
    }

    private static List<Registry<?>> orderedRegistries() {
        Map<Identifier, Registry<?>> all = new LinkedHashMap<>();
        for (Registry<?> r : BuiltInRegistries.REGISTRY) all.put(r.key().identifier(), r);
        List<Registry<?>> out = new ArrayList<>();
        for (String id : REGISTRY_ORDER) {
            Registry<?> r = all.remove(Identifier.parse(id));
            if (r != null) out.add(r);
        }
        out.addAll(all.values());
        return out;
    }

    private static void postByName(Loaded loaded, String eventClass) {
        Class<?> type;
        try {
            type = Class.forName(eventClass, true, Loader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            LOGGER.warn("Event {} is not in this host: not posted", eventClass);
            return;
        }
        try {
            Constructor<?> ctor = type.getConstructor();
            loaded.postOnModBuses((Event) ctor.newInstance());
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Creating " + eventClass + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Event " + eventClass + " needs a public no-argument constructor", e);
        }
    }

    private static LoadedMod construct(Class<?> modClass) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass + " is not annotated @Mod");
        String modId = mod.value();
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(readModInfo(modClass, modId), modBus);
        ModList.get().add(container);
        LOGGER.info("Constructing mod {} ({})", modId, modClass.getName());
        Object instance = newInstance(modClass, modBus, container);
        registerSubscribers(modClass, modId, modBus);
        return new LoadedMod(modId, instance, modBus, container);
    }

    private static Object newInstance(Class<?> modClass, IEventBus modBus, ModContainer container) {
        try {
            for (Constructor<?> c : modClass.getDeclaredConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                Object[] args = new Object[p.length];
                boolean ok = true;
                for (int i = 0; i < p.length; i++) {
                    // Only IEventBus and ModContainer parameters are filled here, so a constructor
                    // that also takes a Dist or an FMLModContainer is skipped; FML's mod
                    // construction accepts those parameter types as well.
                    if (p[i] == IEventBus.class) args[i] = modBus;
                    else if (p[i] == ModContainer.class) args[i] = container;
                    else ok = false;
                }
                if (!ok) continue;
                c.setAccessible(true);
                return c.newInstance(args);
            }
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
        throw new IllegalStateException(modClass.getName() + " has no constructor taking (IEventBus, ModContainer)");
    }

    /** The mod's id, display name and version from META-INF/neoforge.mods.toml (if the classpath has it). */
    private static IModInfo readModInfo(Class<?> modClass, String modId) {
        IModInfo known = ModList.get().getModContainerById(modId).map(ModContainer::getModInfo).orElse(null);
        String version = known != null ? String.valueOf(known.getVersion()) : "0.0.0";
        String displayName = known != null ? known.getDisplayName() : modId;
        try {
            Enumeration<URL> tomls = modClass.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                String text;
                try (InputStream in = tomls.nextElement().openStream()) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Map<String, String> entry = modEntry(text, modId);
                if (entry != null) {
                    version = entry.getOrDefault("version", version);
                    displayName = entry.getOrDefault("displayName", displayName);
                    break;
                }
            }
        } catch (IOException e) {
            LOGGER.warn("Cannot read neoforge.mods.toml for {}", modId, e);
        }
        return ModList.info(modId, displayName, version);
    }

    /** The key = "value" lines of the [[mods]] table whose modId is the given one. */
    private static Map<String, String> modEntry(String toml, String modId) {
        Map<String, String> current = null;
        boolean inMods = false;
        // Only flat key = value lines inside [[mods]] tables are read, unlike FML's full TOML
        // parse: multi-line strings and inline tables are not understood, and a comment after a
        // value stays part of that value.
        for (String raw : toml.split("\n")) {
            String line = raw.strip();
            if (line.startsWith("[")) {
                if (current != null && modId.equals(current.get("modId"))) return current;
                inMods = line.equals("[[mods]]");
                current = inMods ? new LinkedHashMap<>() : null;
                continue;
            }
            int eq = line.indexOf('=');
            if (!inMods || eq < 0 || line.startsWith("#")) continue;
            String value = line.substring(eq + 1).strip();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length() - 1);
            current.put(line.substring(0, eq).strip(), value);
        }
        return current != null && modId.equals(current.get("modId")) ? current : null;
    }

    /** Registers the static @SubscribeEvent methods of the mod's @EventBusSubscriber classes. */
    private static void registerSubscribers(Class<?> modClass, String modId, IEventBus modBus) {
        for (Class<?> c : scanClasses(modClass)) {
            EventBusSubscriber sub;
            try {
                sub = c.getAnnotation(EventBusSubscriber.class);
            } catch (Throwable t) {
                continue;
            }
            // The annotation's Dist value is not checked here, so client-only subscriber classes
            // are registered even when load runs without a client half; FML registers an
            // @EventBusSubscriber class only when its dist matches the running side.
            if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId))) continue;
            int count = 0;
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent se = m.getAnnotation(SubscribeEvent.class);
                if (se == null) continue;
                if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    throw new IllegalStateException("@SubscribeEvent method " + c.getName() + "." + m.getName()
                            + " of an @EventBusSubscriber class must be static with one Event parameter");
                }
                @SuppressWarnings("unchecked")
                Class<Event> type = (Class<Event>) m.getParameterTypes()[0];
                IEventBus bus = isModBusEvent(type) ? modBus : NeoForge.EVENT_BUS;
                m.setAccessible(true);
                boolean receiveCanceled = se.receiveCanceled() && ICancellableEvent.class.isAssignableFrom(type);
                bus.addListener(se.priority(), receiveCanceled, type, event -> invoke(m, event));
                count++;
            }
            LOGGER.debug("Registered {} @SubscribeEvent methods of {}", count, c.getName());
        }
    }

    private static boolean isModBusEvent(Class<?> type) {
        if (IModBusEvent.class.isAssignableFrom(type)) return true;
        for (Class<?> t = type; t != null && t != Object.class; t = t.getSuperclass()) {
            if (MOD_BUS_EVENTS.contains(t.getName())) return true;
            if (t.getEnclosingClass() != null && MOD_BUS_EVENTS.contains(t.getEnclosingClass().getName())) return true;
        }
        return false;
    }

    private static void invoke(Method m, Event event) {
        try {
            m.invoke(null, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The classes in the mod class's package (and below), from its class directory or jar. */
    private static List<Class<?>> scanClasses(Class<?> modClass) {
        String pkg = modClass.getPackageName();
        String prefix = pkg.replace('.', '/') + "/";
        List<String> names = new ArrayList<>();
        try {
            // FML finds @EventBusSubscriber classes in the annotation scan data of the whole mod
            // file; here only the classes under the mod class's own package are loaded (without
            // initializing them), so a subscriber class outside that package is never registered.
            Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(root)) {
                Path dir = root.resolve(prefix);
                if (Files.isDirectory(dir)) {
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.filter(p -> p.toString().endsWith(".class"))
                                .forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
                    }
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String n = e.nextElement().getName();
                        if (n.startsWith(prefix) && n.endsWith(".class")) names.add(n);
                    }
                }
            }
        } catch (IOException | URISyntaxException | NullPointerException e) {
            LOGGER.warn("Cannot scan the classes of {}: no @EventBusSubscriber registered", modClass.getName(), e);
        }
        Function<String, Class<?>> load = n -> {
            try {
                return Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, modClass.getClassLoader());
            } catch (Throwable t) {
                LOGGER.warn("Cannot load {} while scanning: {}", n, t.toString());
                return null;
            }
        };
        List<Class<?>> out = new ArrayList<>();
        names.sort(null);
        for (String n : names) {
            if (n.contains("module-info") || n.contains("package-info")) continue;
            Class<?> c = load.apply(n);
            if (c != null) out.add(c);
        }
        return out;
    }
}
