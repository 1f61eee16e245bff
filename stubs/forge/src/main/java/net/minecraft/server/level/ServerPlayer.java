// Stand-in for Minecraft's ServerPlayer: a connected player as the server holds it.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(UUID id, String name) {
        super(id, name);
    }
}
