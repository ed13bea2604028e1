/*
 * Registers the handshake clap sound event and binds its register to the mod bus through register.
 * Unlike the other registry classes here, its register field is public.
 */
package com.pribevik.bakeries_sim.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 游戏内注册的声音事件。
 *
 * <p>声音文件是模组 jar 的普通资源（{@code assets/bakeries_sim/sounds/*.ogg}），
 * 靠 {@code sounds.json} 把声音事件映射到文件。使用可变范围事件，听音距离随音量变化。
 */
public final class ModSounds {

  public static final DeferredRegister<SoundEvent> SOUNDS =
      DeferredRegister.create(Registries.SOUND_EVENT, "bakeries_sim");

  /** 握手拍掌音效。 */
  public static final DeferredHolder<SoundEvent, SoundEvent> HANDSHAKE_CLAP =
      SOUNDS.register("handshake_clap",
          () -> SoundEvent.createVariableRangeEvent(
              Identifier.fromNamespaceAndPath("bakeries_sim", "handshake_clap")));

  private ModSounds() {
  }

  public static void register(IEventBus bus) {
    SOUNDS.register(bus);
  }
}
