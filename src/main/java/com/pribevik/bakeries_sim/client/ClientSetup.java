/*
 * Runs during client setup, on the client side only. It logs where local customer skin files are
 * expected and whether that directory exists, then loads the default skins through
 * CustomerSkinLoader.
 */
package com.pribevik.bakeries_sim.client;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.customer.CustomerSkinLoader;

import java.nio.file.Path;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;

@EventBusSubscriber(modid = "bakeries_sim", value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Any failure while resolving paths, logging or loading skins is caught and logged as a
        // warning, so client setup carries on.
        try {
            Path clientSkinsDir = CustomerSkinLoader.defaultLocalSkinsDir();
            BakeriesSimulation.LOGGER.info("[BakeriesSim/ClientSetup] client localSkinsDir={} exists={}",
                    clientSkinsDir, java.nio.file.Files.isDirectory(clientSkinsDir));
            CustomerSkinLoader.loadDefault();
        } catch (Throwable t) {
            BakeriesSimulation.LOGGER.warn("[BakeriesSim/ClientSetup] extractBundledDefaults failed: {}", t.toString());
        }
        // 仅 logging: 客户端配置目录与皮肤缓存目录
        try {
            // This block only logs the config and cache paths; its failures are swallowed, since
            // nothing after it uses these values.
            Path cacheDir = CustomerSkinLoader.defaultCacheDir();
            Path configRoot = FMLPaths.CONFIGDIR.get();
            BakeriesSimulation.LOGGER.info("[BakeriesSim/ClientSetup] client FMLPaths.CONFIGDIR={} cacheDir={}", configRoot, cacheDir);
        } catch (Throwable ignored) {
        }
    }
}
