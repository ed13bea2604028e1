/*
 * Records which skin ids a player owns and which one is worn, and lets that state be saved through
 * NeoForge value I/O and sent through a network stream codec. Both paths write the owned set as
 * one comma-joined string followed by the equipped id. Both readers rebuild the set with the
 * default skin first, drop blank pieces, trim the rest, and reset the equipped id to the default
 * if it is not owned. The mutators do not validate their input, so callers check isOwned before
 * calling setEquipped.
 */
package com.pribevik.bakeries_sim.spirit.data;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

/**
 * 玩家对所有精灵皮肤的持有情况 + 当前身上穿戴的皮肤 id。
 */
public final class SpiritSkinOwnership implements ValueIOSerializable {

    /** 默认皮肤 id。 */
    private static final String DEFAULT_SKIN = "sweet_dough_default";

    /**
     * Key names for the saved entries; renaming them makes earlier saves load as defaults.
     */
    private static final String KEY_OWNED = "owned";
    private static final String KEY_EQUIPPED = "equipped";

    /** 持有皮肤 id 集合；读取时默认皮肤总会加入。 */
    private final Set<String> owned = new LinkedHashSet<>();
    /** 当前穿戴皮肤 id。 */
    private String equipped;

    /**
     * A fresh instance owns and wears only the default skin, so equipped is never null.
     */
    public SpiritSkinOwnership() {
        owned.add(DEFAULT_SKIN);
        this.equipped = DEFAULT_SKIN;
    }

    /** 持有皮肤 id 集合。 */
    public Set<String> owned() { return owned; }

    /** 当前穿戴皮肤 id。 */
    public String equipped() { return equipped; }

    /** 是否持有某皮肤。 */
    public boolean isOwned(String skinId) { return owned.contains(skinId); }

    /** 是否当前已穿戴某皮肤。 */
    public boolean isEquipped(String skinId) { return equipped.equals(skinId); }

    /**
     * 解锁一个皮肤（若未持有）。
     *
     * @return true 表示新增了持有记录；false 表示早已持有。
     */
    public boolean addOwned(String skinId) {
        // LinkedHashSet.add returns false for a duplicate and keeps insertion order, so the joined
        // string stays stable. Ids must not contain commas, because both readers split on them.
        return owned.add(skinId);
    }

    /** 切换穿戴皮肤。皮肤必须已持有，调用者负责校验。 */
    public void setEquipped(String skinId) { this.equipped = skinId; }

    @Override
    public void serialize(ValueOutput output) {
        // For example, owned {sweet_dough_default, x} is written as "sweet_dough_default,x".
        output.putString(KEY_OWNED, String.join(",", owned));
        output.putString(KEY_EQUIPPED, equipped);
    }

    @Override
    public void deserialize(ValueInput input) {
        // A missing key reads as the default skin alone.
        String ownedStr = input.getStringOr(KEY_OWNED, DEFAULT_SKIN);
        // Clearing first replaces the old contents when an existing instance is reloaded;
        // re-adding the default keeps it at the front of the order.
        owned.clear();
        owned.add(DEFAULT_SKIN); // 始终保证有默认皮肤
        if (!ownedStr.isBlank()) {
            for (String s : ownedStr.split(",")) {
                // For example, "a, ,b " yields a and b: the blank piece is skipped and the others
                // are trimmed.
                if (!s.isBlank()) owned.add(s.trim());
            }
        }
        equipped = input.getStringOr(KEY_EQUIPPED, DEFAULT_SKIN);
        // Keeps the invariant that the equipped skin is always in the owned set, for example after
        // a skin id is removed from saved data.
        if (!owned.contains(equipped)) equipped = DEFAULT_SKIN;
    }

    /** 网络同步：把持有列表 + 穿戴皮肤一并发到客户端。 */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpiritSkinOwnership> STREAM_CODEC = StreamCodec.of(
            (buf, own) -> {
                // Same layout as serialize: the owned list first, then the equipped id; the reader
                // must consume them in that order.
                buf.writeUtf(String.join(",", own.owned));
                buf.writeUtf(own.equipped);
            },
            buf -> {
                String ownedStr = buf.readUtf();
                String equipped = buf.readUtf();
                // The decoder repeats the deserialize steps on a new instance, so both read paths
                // give the same result for the same strings.
                SpiritSkinOwnership o = new SpiritSkinOwnership();
                o.owned.clear();
                o.owned.add(DEFAULT_SKIN);
                if (!ownedStr.isBlank()) {
                    for (String s : ownedStr.split(",")) {
                        if (!s.isBlank()) o.owned.add(s.trim());
                    }
                }
                // A blank equipped id becomes the default skin before the ownership check.
                o.equipped = (equipped == null || equipped.isBlank()) ? DEFAULT_SKIN : equipped;
                if (!o.owned.contains(o.equipped)) o.equipped = DEFAULT_SKIN;
                return o;
            }
    );
}
