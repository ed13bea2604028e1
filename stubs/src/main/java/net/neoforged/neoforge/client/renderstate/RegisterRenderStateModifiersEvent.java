// Stand-in for NeoForge (net.neoforged.neoforge), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.client.renderstate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod bus: registers render-state modifiers (kept in a static list the avatar renderer applies). */
public class RegisterRenderStateModifiersEvent extends Event implements IModBusEvent {
    private static final List<AvatarRenderStateModifier> AVATAR = new ArrayList<>();

    public RegisterRenderStateModifiersEvent() {}

    public void registerAvatarEntityModifier(AvatarRenderStateModifier modifier) { synchronized (AVATAR) { AVATAR.add(modifier); } }

    public static List<AvatarRenderStateModifier> standinAvatarModifiers() {
        synchronized (AVATAR) { return Collections.unmodifiableList(new ArrayList<>(AVATAR)); }
    }
}
