package com.pribevik.bakeries_sim.shop.custom;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

/**
 * 自定义商店条目 · 由 JSON 解析得来.
 *
 * <p>字段:</p>
 * <ul>
 *   <li>{@link #id} — 原始物品 id 字符串 (JSON 读入值), 用于日志与持久化 key</li>
 *   <li>{@link #item} — 解析后的实际 Item; 校验通过才存在</li>
 *   <li>{@link #price} — 单价 RMB, 0=免费</li>
 *   <li>{@link #stock} — 初始库存, 0=无限; 后续由 {@link #key()} 在
 *       {@link ShopCustomStockData SavedData} 里维护</li>
 *   <li>{@link #displayName} — 自定义显示名, null 则用 item 默认名</li>
 *   <li>{@link #componentsPatch} — 数据组件 patch (NBT/附魔/自定义 data components)</li>
 * </ul>
 *
 * <p>{@link #key()} — 基于 id + componentsPatch 哈希的键, 用于区分"同名不同附魔"
 * 这类不同商品的库存记录, 以及热重载时的残留库存清理.</p>
 */
public record ShopCustomEntry(
        String id,
        Item item,
        int price,
        int stock,
        @Nullable String displayName,
        DataComponentPatch componentsPatch
) {
    /** id#patchHash 的组合键; patch 为空时等于 id + 固定后缀. */
    public String key() {
        // An empty patch hashes to 0, so the key is, for example, "minecraft:stone#0".
        int h = stablePatchHash(componentsPatch);
        return id + "#" + Integer.toHexString(h);
    }

    /** 基于组件注册名与值文本的哈希, 与条目顺序无关, 跨运行稳定. */
    private static int stablePatchHash(DataComponentPatch patch) {
        int h = 0;
        for (java.util.Map.Entry<DataComponentType<?>, java.util.Optional<?>> e : patch.entrySet()) {
            String typeKey = String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()));
            // Summing the per-component terms makes the result independent of iteration order. A
            // removed component contributes the text of its empty Optional.
            h += 31 * typeKey.hashCode() + String.valueOf(e.getValue()).hashCode();
        }
        return h;
    }

    /** 持久化键: 完全沿用 key(). */
    public String storageKey() { return key(); }

    /** 是否无限库存. */
    public boolean isUnlimited() { return stock <= 0; }
}
