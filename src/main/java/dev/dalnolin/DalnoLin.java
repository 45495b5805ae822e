/*
 * Mod entry point: on initialization it replaces the built-in default settings with values loaded
 * from better-seats.properties in the loader's config directory, then logs the effective values.
 * Other code reads the shared settings through the static config() accessor, which returns the
 * defaults until onInitialize has run.
 */
package dev.dalnolin;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DalnoLin implements ModInitializer {
    public static final String MOD_ID = "better-seats";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Starts as the defaults so that a call to config() before onInitialize never returns null.
     */
    private static DalnoLinConfig config = DalnoLinConfig.defaults();

    @Override
    public void onInitialize() {
        config = DalnoLinConfig.load(FabricLoader.getInstance().getConfigDir()
                .resolve("better-seats.properties"));
        LOGGER.info(
                "Better Seats loaded: render distance={}, batched submissions={}, "
                        + "static-model fast path={}, support-check staggering={}",
                config.hasRenderDistanceLimit() ? config.maxRenderDistance() : "vanilla",
                config.batchRenderSubmissions(),
                config.batchRenderSubmissions() && config.skipStaticModelReset(),
                config.staggerSupportChecks());
    }

    public static DalnoLinConfig config() {
        return config;
    }

    public DalnoLin() {}
}
