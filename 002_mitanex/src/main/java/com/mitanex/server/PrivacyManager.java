/*
 * Keeps the server's set of private player UUIDs and broadcasts each change made through
 * setPrivacy to every connected player. snapshot hands login sync an unmodifiable copy. remove
 * deletes without broadcasting, which leaves notification to the caller.
 */
package com.mitanex.server;

import com.mitanex.network.PrivacyStatusPayload;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Authoritative privacy state: a set of player UUIDs that have hidden themselves from spectators.
 * Held in memory only, so privacy resets across server restarts.
 */
public final class PrivacyManager {

    /**
     * A concurrent key set backs all reads and writes done by this class's static methods.
     */
    private static final Set<UUID> PRIVATE_PLAYERS = ConcurrentHashMap.newKeySet();

    public static Set<UUID> snapshot() {
        // Because this is a copy, later changes to the set do not alter a snapshot already placed
        // in a payload.
        return Set.copyOf(PRIVATE_PLAYERS);
    }

    /** Sets privacy state, broadcasting a PrivacyStatusPayload only if this actually changed
     *  the set (no state change means no notification — no spam from repeated /privacy on). */
    public static boolean setPrivacy(UUID playerId, boolean isPrivate) {
        // add returns false when the UUID is already present, and remove returns false when it is
        // absent. For example, a second "on" call yields false, and the method returns false to
        // its caller.
        boolean changed = isPrivate ? PRIVATE_PLAYERS.add(playerId) : PRIVATE_PLAYERS.remove(playerId);
        if (changed) {
            PacketDistributor.sendToAllPlayers(new PrivacyStatusPayload(playerId, isPrivate));
        }
        return changed;
    }

    /** Removes a player's privacy entry on logout. */
    public static boolean remove(UUID playerId) {
        // Returns true only if the player was private, which tells the caller whether a broadcast
        // is needed.
        return PRIVATE_PLAYERS.remove(playerId);
    }

    private PrivacyManager() {}
}
