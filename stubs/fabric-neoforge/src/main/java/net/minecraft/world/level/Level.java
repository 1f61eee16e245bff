// Stand-in for Minecraft's Level: the players in one dimension.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class Level {
    private final List<Player> players = new ArrayList<>();

    public List<Player> players() {
        return players;
    }

    public Player getPlayerByUUID(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }
}
