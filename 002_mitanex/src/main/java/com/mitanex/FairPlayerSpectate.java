/*
 * Runs once at mod load on both server and clients. It reads the distance limit from the config
 * directory, registers the two server-to-client privacy payload types with their codecs, then
 * calls PrivacyManager.register. The config is loaded first, so the limit is set before the rest
 * of initialization runs.
 */
package com.mitanex;

import com.mitanex.config.SpectateConfig;
import com.mitanex.network.PrivacyStatusPayload;
import com.mitanex.network.PrivacySyncPayload;
import com.mitanex.privacy.PrivacyManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Shared entrypoint for the dedicated server and physical clients.
 */
public final class FairPlayerSpectate implements ModInitializer {
    /** The stable Fabric mod identifier. */
    public static final String MOD_ID = "mitanex";

    @Override
    public void onInitialize() {
        SpectateConfig.load(FabricLoader.getInstance().getConfigDir());
        // Each payload type has to be registered with its codec here before it can be sent or
        // received during play.
        PayloadTypeRegistry.clientboundPlay().register(PrivacyStatusPayload.TYPE, PrivacyStatusPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PrivacySyncPayload.TYPE, PrivacySyncPayload.CODEC);
        PrivacyManager.register();
    }
}
