/*
 * NeoForge entry point. NeoForge builds it with the mod's event bus and the physical side. It loads
 * the config, then hands the payload, command, login and logout handlers, and on a client the key,
 * tick and logout handlers, to the buses that fire them.
 */
package com.mitanex;

import com.mitanex.client.ClientEvents;
import com.mitanex.config.SpectateConfig;
import com.mitanex.network.Networking;
import com.mitanex.server.ServerEvents;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;

@Mod("mitanex")
public final class MitaNexMod {
    public MitaNexMod(IEventBus modBus, Dist dist) {
        SpectateConfig.load(FMLPaths.CONFIGDIR.get());
        modBus.addListener(Networking::registerPayloads);
        NeoForge.EVENT_BUS.addListener(ServerEvents::registerCommands);
        NeoForge.EVENT_BUS.addListener(ServerEvents::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(ServerEvents::onPlayerLoggedOut);
        if (dist == Dist.CLIENT) {
            modBus.addListener(ClientEvents::registerKeyMappings);
            NeoForge.EVENT_BUS.addListener(ClientEvents::onClientTick);
            NeoForge.EVENT_BUS.addListener(ClientEvents::onClientLogout);
        }
    }
}
