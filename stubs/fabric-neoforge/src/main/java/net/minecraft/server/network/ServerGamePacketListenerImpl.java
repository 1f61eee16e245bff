// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, as Fabric's server events hand it in.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public record ServerGamePacketListenerImpl(ServerPlayer getPlayer) {
}
