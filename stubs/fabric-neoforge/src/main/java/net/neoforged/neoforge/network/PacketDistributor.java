// Stand-in for NeoForge's PacketDistributor.
package net.neoforged.neoforge.network;

import host.LoaderHost;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    /**
     * One payload only; NeoForge's accepts more as varargs.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        LoaderHost.send(player, payload);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        for (ServerPlayer player : LoaderHost.SERVER.players.toArray(ServerPlayer[]::new)) {
            LoaderHost.send(player, payload);
        }
    }
}
