/*
 * Declares a single Forge config entry that limits spectating distance. Each time this spec loads,
 * the handler copies the value into a public static field so readers avoid the spec.
 */
package com.mitanex.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "mitanex", bus = Mod.EventBusSubscriber.Bus.MOD)
public class SpectateConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    private static final ForgeConfigSpec.DoubleValue MAX_SPECTATE_DISTANCE = BUILDER
            .comment("Maximum distance (in blocks) to allow spectating another player. 0 disables the limit.")
            .defineInRange("maxSpectateDistance", 0.0D, 0.0D, 1_000_000.0D);

    /**
     * Built after the define chain, so the spec includes the distance entry.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * Stays 0, meaning no limit, until the first load event for SPEC fires.
     */
    public static double maxDistance;

    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        // Load events can arrive for other configs of the mod, so only this spec's event updates
        // the cache.
        if (event.getConfig().getSpec() == SPEC) {
            maxDistance = MAX_SPECTATE_DISTANCE.get();
        }
    }
}
