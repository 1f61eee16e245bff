// Stand-in for Minecraft's Level (run-time names): the players in one dimension.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class Level {
    private final List<Player> players = new ArrayList<>();

    /** players */
    public List<Player> m_6907_() {
        return players;
    }

    /** getPlayerByUUID */
    public Player m_46003_(UUID id) {
        return players.stream().filter(player -> player.m_20148_().equals(id)).findFirst().orElse(null);
    }
}
