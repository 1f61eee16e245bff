/*
 * Keeps the client's spectate session in one singleton. It holds a set of players marked private,
 * a candidate list rebuilt from the loaded players in the same level and within the configured
 * distance, and the index and id of the player whose entity holds the camera. The toggle, next and
 * previous actions and the per-tick check all rebuild the list or walk it through moveToCandidate.
 * That method tries each entry once and ends the session when none is valid. Privacy updates
 * arrive through applyPrivacyUpdate and replacePrivacySet, which leave the current target if it
 * turns private, and resetForDisconnect wipes everything.
 */
package com.mitanex.client;

import com.mitanex.config.SpectateConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Owns all local spectate state and camera mutations for the current client session.
 *
 * <p>Every candidate is revalidated immediately before the next camera change.</p>
 */
public final class SpectateManager {
    private static final SpectateManager INSTANCE = new SpectateManager();

    /** Seeded from the server snapshot, then kept current with per-player updates. */
    private final Set<UUID> privatePlayers = new HashSet<>();
    /**
     * Holds UUIDs rather than entities, so each entry is looked up in the level again before the
     * camera is moved to it.
     */
    private final List<UUID> candidates = new ArrayList<>();
    private boolean spectating;
    /**
     * -1 means no position yet, so a forward step of +1 wraps to index 0, the first candidate.
     */
    private int currentIndex = -1;

    /** Player currently being spectated, if any. */
    private UUID currentTarget;

    private SpectateManager() {
    }

    /** Returns the process-wide client state owner. */
    public static SpectateManager get() {
        return INSTANCE;
    }

    /** Starts spectating the first current candidate, or stops an active session. */
    public void toggleSpectate() {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        // With no local player there is no world to spectate in, so the action is ignored.
        if (player == null) {
            return;
        }

        if (this.spectating) {
            this.stopSpectate(player, true);
        } else {
            this.startSpectate(player);
        }
    }

    /** Selects the next candidate, wrapping past the end. */
    public void nextPlayer() {
        if (this.spectating) {
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null) {
                this.moveToCandidate(player, 1);
            }
        }
    }

    /** Selects the previous candidate, wrapping past the start. */
    public void previousPlayer() {
        if (this.spectating) {
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null) {
                this.moveToCandidate(player, -1);
            }
        }
    }

    /**
     * Validates the active camera target and repairs it when possible.
     */
    public void clientTick() {
        if (!this.spectating) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        if (player == null || client.level == null) {
            return;
        }

        // Rebuilding first drops anyone who left, changed level, moved out of range or turned
        // private. If the current target was dropped, refreshCandidates also clears currentTarget
        // and resets currentIndex to -1, and the null check below then handles it.
        this.refreshCandidates(player);

        if (this.currentTarget == null) {
            // The index was reset to -1, so this picks the first remaining candidate, or stops the
            // session if none is left.
            this.moveToCandidate(player, 1);
            return;
        }

        Player target = client.level.getPlayerByUUID(this.currentTarget);
        if (!this.isValidTarget(player, target)) {
            // Move on to the next valid candidate, wrapping when necessary.
            this.moveToCandidate(player, 1);
            return;
        }

        // The camera is compared to the target on every tick, so anything else that changes the
        // camera entity is undone while spectating.
        if (client.getCameraEntity() != target) {
            // Reattach the camera if something else took it.
            client.setCameraEntity(target);
        }
    }

    /** Applies a single-player server update and reacts if the selected player becomes private. */
    public void applyPrivacyUpdate(UUID playerId, boolean isPrivate) {
        // This is captured before the set changes and the list is rebuilt, because
        // refreshCandidates clears currentTarget once the player is filtered out. After that the
        // match could no longer be seen.
        boolean wasTargeted = isPrivate && playerId.equals(this.currentTarget);
        if (isPrivate) {
            this.privatePlayers.add(playerId);
        } else {
            this.privatePlayers.remove(playerId);
        }

        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            // The set is still updated without a player; the list is only rebuilt when one exists.
            return;
        }

        // When the target was just made private, this rebuild resets currentIndex to -1, so the
        // move below lands on the first remaining candidate.
        this.refreshCandidates(player);
        if (wasTargeted && this.spectating) {
            this.announcePrivate(player, playerId);
            this.moveToCandidate(player, 1);
        }
    }

    /** Replaces the whole private-player set from a server snapshot. */
    public void replacePrivacySet(Set<UUID> newPrivatePlayers) {
        // This is saved for the same reason as in applyPrivacyUpdate: the rebuild below clears
        // currentTarget when it is filtered out.
        UUID previousTarget = this.currentTarget;
        this.privatePlayers.clear();
        this.privatePlayers.addAll(newPrivatePlayers);

        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }

        this.refreshCandidates(player);
        // Only a target that is now private triggers the notice. A target lost for another reason
        // is picked up by the next clientTick.
        if (this.spectating && previousTarget != null && this.privatePlayers.contains(previousTarget)) {
            this.announcePrivate(player, previousTarget);
            this.moveToCandidate(player, 1);
        }
    }

    /** Clears the complete per-session state after leaving a world/server. */
    public void resetForDisconnect() {
        this.spectating = false;
        this.currentTarget = null;
        this.currentIndex = -1;
        this.candidates.clear();
        // Unlike stopSpectate, this also empties privatePlayers, and it neither moves the camera
        // nor shows a message.
        this.privatePlayers.clear();
    }

    private void startSpectate(LocalPlayer player) {
        // Start from the beginning of the current candidate list.
        this.refreshCandidates(player);
        // This ensures the first step starts from index 0 whatever position a previous session
        // left.
        this.currentIndex = -1;
        if (this.candidates.isEmpty()) {
            // If the only other players present are private, the user is told who is private
            // instead of getting the generic message.
            UUID privatePlayer = this.firstPrivatePlayer(player);
            if (privatePlayer != null) {
                this.announcePrivate(player, privatePlayer);
            } else {
                this.announce(player, "No players available to spectate");
            }
            this.spectating = false;
            return;
        }

        this.spectating = true;
        // Start with the first candidate.
        this.moveToCandidate(player, 1);
    }

    /**
     * This ends the session but keeps privatePlayers, so privacy state survives a stop and a
     * restart.
     */
    private void stopSpectate(LocalPlayer player, boolean notify) {
        this.spectating = false;
        this.currentTarget = null;
        this.currentIndex = -1;
        this.candidates.clear();
        // Return the camera to the local player.
        Minecraft.getInstance().setCameraEntity(player);
        if (notify) {
            this.announce(player, "Stopped spectating");
        }
    }

    /**
     * Advances through the candidates in the given direction, wrapping around.
     * Invalid targets are dropped from the list.
     */
    private void moveToCandidate(LocalPlayer player, int direction) {
        if (this.candidates.isEmpty()) {
            // An empty list ends the session and returns the camera to the local player.
            this.stopSpectate(player, true);
            return;
        }

        // Each candidate is tried at most once per call. With 3 entries starting at index 1 going
        // forward, the order is 2, 0, 1.
        int remaining = this.candidates.size();
        int index = this.currentIndex;
        // setTarget removes invalid entries as it goes, so the list can shrink or empty before the
        // count runs out.
        while (remaining-- > 0 && !this.candidates.isEmpty()) {
            // The size is read again on every pass because entries may have been removed. For
            // example, with size 3 and index 2, stepping +1 gives 0, and from index 0, stepping -1
            // gives 2.
            index = this.wrapIndex(index + direction, this.candidates.size());
            UUID targetId = this.candidates.get(index);
            if (this.setTarget(player, targetId, index)) {
                return;
            }
            // Going forward, the entry after a removed one has moved into its index, so the next
            // step must land on that index again.
            if (direction > 0) {
                index--;
            }
        }

        // Every candidate disappeared or was filtered during this cycle.
        this.stopSpectate(player, true);
    }

    private boolean setTarget(LocalPlayer player, UUID targetId, int index) {
        // The player is looked up in the local player's level, so a target in another dimension is
        // not found here or fails the level check.
        Player target = player.level().getPlayerByUUID(targetId);
        if (!this.isValidTarget(player, target)) {
            // Removing by UUID rather than by index leaves the loop's index unchanged, while the
            // size used for wrapping goes down; moveToCandidate steps back when moving forward.
            this.candidates.remove(targetId);
            return false;
        }

        // Index, target and camera change only on success; a failed attempt leaves the previous
        // selection in place.
        this.currentIndex = index;
        this.currentTarget = targetId;
        Minecraft.getInstance().setCameraEntity(target);
        this.announce(player, "Spectating: " + target.getName().getString());
        return true;
    }

    private void refreshCandidates(LocalPlayer player) {
        UUID previousTarget = this.currentTarget;
        this.candidates.clear();

        // With no level loaded, the list stays empty and the current selection is left as it was.
        if (Minecraft.getInstance().level == null) {
            return;
        }

        double maxDistance = SpectateConfig.maxDistance();
        for (Player candidate : Minecraft.getInstance().level.players()) {
            UUID candidateId = candidate.getUUID();
            // The filters skip self, private players, players in another level and, when the limit
            // is positive, anyone farther away. With a limit of 64, a player 70 blocks away is
            // skipped; with 0, distance is ignored.
            if (candidateId.equals(player.getUUID())
                    || this.privatePlayers.contains(candidateId)
                    || candidate.level() != player.level()
                    || (maxDistance > 0.0D && player.distanceTo(candidate) > maxDistance)) {
                continue;
            }
            this.candidates.add(candidateId);
        }

        // The list order can change between rebuilds, so currentIndex is pointed at the target's
        // new position. A target no longer listed is dropped.
        if (previousTarget != null) {
            int index = this.candidates.indexOf(previousTarget);
            if (index >= 0) {
                this.currentIndex = index;
            } else {
                this.currentTarget = null;
                this.currentIndex = -1;
            }
        }
    }

    /**
     * Rechecks both server-supplied state and vanilla-loaded state.
     */
    private boolean isValidTarget(LocalPlayer player, Player target) {
        // This repeats the candidate filters at the moment of use, because a listed UUID may have
        // left, moved or turned private since the last rebuild.
        if (target == null) {
            return false;
        }
        if (this.privatePlayers.contains(target.getUUID())) {
            return false;
        }
        if (target.level() != player.level()) {
            return false;
        }
        double maxDistance = SpectateConfig.maxDistance();
        // The config clamps the limit to zero or more, so only zero means unlimited here.
        return maxDistance <= 0.0D || player.distanceTo(target) <= maxDistance;
    }

    private UUID firstPrivatePlayer(LocalPlayer player) {
        // Returns the first private player in the level's player order, excluding the local
        // player, or null when there is none.
        for (Player candidate : player.level().players()) {
            UUID id = candidate.getUUID();
            if (!id.equals(player.getUUID()) && this.privatePlayers.contains(id)) {
                return id;
            }
        }
        return null;
    }

    private void announcePrivate(LocalPlayer player, UUID playerId) {
        Player target = player.level().getPlayerByUUID(playerId);
        // A private player who is not loaded in the level gets the nameless message.
        String name = target == null ? null : target.getName().getString();
        this.announce(player, name == null ? "Player is private" : name + " is private");
    }

    private void announce(LocalPlayer player, String message) {
        player.sendOverlayMessage(Component.literal(message));
    }

    private int wrapIndex(int index, int size) {
        // Java's % keeps the sign of the left operand, so -1 % 3 is -1, which the correction turns
        // into 2, the last index.
        int result = index % size;
        return result < 0 ? result + size : result;
    }
}
