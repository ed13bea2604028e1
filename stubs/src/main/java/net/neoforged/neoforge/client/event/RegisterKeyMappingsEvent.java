// Stand-in for NeoForge (net.neoforged.neoforge), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod bus: mods register their key mappings (kept in a static list). */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    public RegisterKeyMappingsEvent() {}

    public void register(KeyMapping key) { synchronized (REGISTERED) { if (!REGISTERED.contains(key)) REGISTERED.add(key); } }

    public static List<KeyMapping> standinRegistered() { synchronized (REGISTERED) { return Collections.unmodifiableList(new ArrayList<>(REGISTERED)); } }
}
