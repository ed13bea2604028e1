// Stand-in for Minecraft (net.minecraft.core.registries), not its code: written from bakeries_sim's calls.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * The built-in registries. Vanilla entries register themselves from their classes' static
 * initializers (standin.Loader initializes those classes first); mod entries come from DeferredRegister.
 */
public final class BuiltInRegistries {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>((ResourceKey) ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));

    public static final Registry<Item> ITEM = add(new MappedRegistry<>(Registries.ITEM, Identifier.withDefaultNamespace("air")));
    public static final Registry<Block> BLOCK = add(new MappedRegistry<>(Registries.BLOCK, Identifier.withDefaultNamespace("air")));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new MappedRegistry<>(Registries.MENU));
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(new MappedRegistry<>(Registries.ENTITY_TYPE));
    public static final Registry<SoundEvent> SOUND_EVENT = add(new MappedRegistry<>(Registries.SOUND_EVENT));
    public static final Registry<MobEffect> MOB_EFFECT = add(new MappedRegistry<>(Registries.MOB_EFFECT));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(new MappedRegistry<>(Registries.PARTICLE_TYPE));
    public static final Registry<Attribute> ATTRIBUTE = add(new MappedRegistry<>(Registries.ATTRIBUTE));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new MappedRegistry<>(Registries.CREATIVE_MODE_TAB));

    private BuiltInRegistries() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> Registry<T> add(Registry<T> registry) {
        ((Registry) REGISTRY).registerEntry(ResourceKey.create((ResourceKey) REGISTRY.key(), registry.key().identifier()), registry);
        return registry;
    }
}
