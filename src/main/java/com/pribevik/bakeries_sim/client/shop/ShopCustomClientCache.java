/*
 * Keeps the latest list of custom shop lines in a static volatile field, which set replaces as a
 * whole and lines reads.
 */
package com.pribevik.bakeries_sim.client.shop;

import com.pribevik.bakeries_sim.network.ShopCustomListPacket;

import java.util.List;

/** 客户端缓存：服务端下发的「自定义商品」清单（{@link ShopCustomListPacket}），收银电脑商店页读取。 */
public final class ShopCustomClientCache {

    private static volatile List<ShopCustomListPacket.Line> lines = List.of();

    private ShopCustomClientCache() {
    }

    public static void set(List<ShopCustomListPacket.Line> newLines) {
        // null becomes an empty list, and any other input is copied into an unmodifiable list, so
        // later edits by the caller do not show through; List.copyOf throws if an element is null.
        lines = newLines == null ? List.of() : List.copyOf(newLines);
    }

    /** 当前清单，未收到时为空列表（从不为 null）。 */
    public static List<ShopCustomListPacket.Line> lines() {
        return lines;
    }
}
