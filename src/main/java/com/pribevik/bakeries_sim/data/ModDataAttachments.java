/*
 * Declares the mod's data attachment types in one deferred register under the bakeries_sim
 * namespace and exposes them as holders that resolve once register(modEventBus) has run. Eight
 * types are built from serializable factories, so they are saved with their holder. Four of them
 * also carry over player death through copyOnDeath, and three types sync to clients through a
 * stream codec. Other code reads and writes the values through getData and setData on the holder
 * object, as EconomyService does for PLAYER_DATA.
 */
package com.pribevik.bakeries_sim.data;

import com.pribevik.bakeries_sim.customer.CustomerRegistry;
import com.pribevik.bakeries_sim.manager.data.StoreManagerData;
import com.pribevik.bakeries_sim.shop.ShopBindingData;
import com.pribevik.bakeries_sim.shop.growth.ShopGrowthData;
import com.pribevik.bakeries_sim.shop.growth.ShopGrowthRegistry;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkinOwnership;

import java.util.function.Supplier;

import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModDataAttachments {
    /**
     * The namespace and each registered name form the attachment id, for example
     * bakeries_sim:player_data; changing either separates saved data from its type.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "bakeries_sim");

    /**
     * copyOnDeath carries balance, level and flags over to the respawned player; without it a
     * death would reset them to the constructor defaults.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<BakeriesSimPlayerData>> PLAYER_DATA =
            ATTACHMENT_TYPES.register("player_data", () -> AttachmentType.serializable(BakeriesSimPlayerData::new)
                    .copyOnDeath()
                    .build());
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<SpiritPlayerData>> SPIRIT_DATA =
            ATTACHMENT_TYPES.register("spirit_data", () -> AttachmentType.serializable(SpiritPlayerData::new)
                    .copyOnDeath()
                    .build());
    /**
     * This type and the next three have no copyOnDeath, so on a player their values are not
     * carried across death, though their serializers still persist them.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ShopBindingData>> SHOP_BINDING =
            ATTACHMENT_TYPES.register("shop_binding", () -> AttachmentType.serializable(ShopBindingData::new)
                    .build());
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ShopGrowthData>> SHOP_GROWTH =
            ATTACHMENT_TYPES.register("shop_growth", () -> AttachmentType.serializable(ShopGrowthData::new)
                    .build());
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ShopGrowthRegistry>> SHOP_GROWTH_REGISTRY =
            ATTACHMENT_TYPES.register("shop_growth_registry", () -> AttachmentType.serializable(ShopGrowthRegistry::new)
                    .build());
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<CustomerRegistry>> CUSTOMER_PROFILES =
            ATTACHMENT_TYPES.register("customer_profiles", () -> AttachmentType.serializable(CustomerRegistry::new)
                    .build());
    /**
     * Built with a default supplier and a sync codec but no serializer, so the value is sent to
     * clients as a varint but not saved; after a load it reads 1 until it is set again.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> BAKER_TITLE_LEVEL =
            ATTACHMENT_TYPES.register("baker_title_level", () -> AttachmentType.builder(() -> 1)
                    .sync(ByteBufCodecs.VAR_INT)
                    .build());
    /**
     * Follows the title-level pattern: it defaults to true, syncs as a boolean and is not saved.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> BAKER_TITLE_VISIBLE =
            ATTACHMENT_TYPES.register("baker_title_visible", () -> AttachmentType.builder(() -> true)
                    .sync(ByteBufCodecs.BOOL)
                    .build());
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<StoreManagerData>> STORE_MANAGER =
            ATTACHMENT_TYPES.register("store_manager", () -> AttachmentType.serializable(StoreManagerData::new)
                    .copyOnDeath()
                    .build());
    /**
     * Combines saving, copy on death and client sync through the class's own STREAM_CODEC.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<SpiritSkinOwnership>> SPIRIT_SKIN_OWNERSHIP =
            ATTACHMENT_TYPES.register("spirit_skin_ownership", () -> AttachmentType.serializable(SpiritSkinOwnership::new)
                    .copyOnDeath()
                    .sync(SpiritSkinOwnership.STREAM_CODEC)
                    .build());

    private ModDataAttachments() {
    }

    /**
     * Call this once with the mod event bus during mod setup; until then, get() on any holder here
     * fails because the holder is not yet bound.
     */
    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }

    /**
     * Returns the holder itself, typed as a Supplier, so callers resolve the type lazily with
     * get().
     */
    public static Supplier<AttachmentType<BakeriesSimPlayerData>> playerDataType() {
        return PLAYER_DATA;
    }

    public static Supplier<AttachmentType<SpiritPlayerData>> spiritDataType() {
        return SPIRIT_DATA;
    }

    public static Supplier<AttachmentType<ShopBindingData>> shopBindingType() {
        return SHOP_BINDING;
    }
}
