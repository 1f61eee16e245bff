/*
 * Holds one client-side spectate session, made up of the set of private players, an ordered
 * candidate list rebuilt from the loaded world, and the current target's index and UUID. The key
 * actions call toggleSpectate, nextPlayer and previousPlayer. clientTick rebuilds the candidates
 * each tick and moves on when the current target stops being valid. Privacy changes arrive through
 * applyPrivacyUpdate and replacePrivacySet. The filtering rules are written twice, in
 * refreshCandidates and in isValidTarget, so any rule change must be made in both.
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
 * Handles client-side spectate state, privacy synchronisation, and camera control.
 */
public class SpectateManager {

    private static final SpectateManager INSTANCE = new SpectateManager();

    /**
     * Outlives a session, since stopSpectate never clears it.
     */
    private final Set<UUID> privatePlayers = new HashSet<>();
    private final List<UUID> candidates = new ArrayList<>();
    private boolean spectating = false;
    /**
     * -1 means no target is chosen, so a forward step of 1 lands on index 0.
     */
    private int currentIndex = -1;
    private UUID currentTarget;

    public static SpectateManager get() {
        return INSTANCE;
    }

    public void toggleSpectate() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return;
        }

        if (spectating) {
            stopSpectate(player, true);
        } else {
            startSpectate(player);
        }
    }

    public void nextPlayer() {
        if (!spectating) {
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }
        moveToCandidate(player, 1);
    }

    public void previousPlayer() {
        if (!spectating) {
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }
        moveToCandidate(player, -1);
    }

    public void clientTick() {
        if (!spectating) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            return;
        }

        refreshCandidates(player);

        // A null target means the refresh dropped it and reset currentIndex to -1, so this move
        // starts at index 0; if no candidates are left, spectating stops.
        if (currentTarget == null) {
            moveToCandidate(player, 1);
            return;
        }

        Player current = minecraft.f_91073_.m_46003_(currentTarget);
        // Handles a target that has left the level, turned private, changed dimension or moved out
        // of range between refreshes.
        if (!isValidTarget(player, current)) {
            moveToCandidate(player, 1);
            return;
        }

        // Calls m_91118_ only when m_91288_ differs from the target, so the call is not repeated
        // every tick.
        if (minecraft.m_91288_() != current) {
            minecraft.m_91118_(current);
        }
    }

    public void applyPrivacyUpdate(UUID playerId, boolean privateFlag) {
        if (privateFlag) {
            privatePlayers.add(playerId);
        } else {
            privatePlayers.remove(playerId);
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return;
        }

        // The target is captured before the refresh, because refreshCandidates drops a private
        // player and clears currentTarget, which would hide the match.
        UUID previousTarget = currentTarget;
        refreshCandidates(player);

        if (spectating && playerId.equals(previousTarget) && privateFlag) {
            announcePrivate(player, playerId);
            moveToCandidate(player, 1);
        }
    }

    public void replacePrivacySet(Set<UUID> updatedSet) {
        privatePlayers.clear();
        privatePlayers.addAll(updatedSet);

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return;
        }

        UUID previousTarget = currentTarget;
        refreshCandidates(player);

        // Unlike applyPrivacyUpdate, this checks the old target against the whole new set, so a
        // full sync that newly hides the target also triggers the notice and the move.
        if (spectating && previousTarget != null && privatePlayers.contains(previousTarget)) {
            announcePrivate(player, previousTarget);
            moveToCandidate(player, 1);
        }
    }

    private void startSpectate(LocalPlayer player) {
        refreshCandidates(player);

        // Reset so that moveToCandidate's step of 1 starts from index 0.
        currentIndex = -1;
        if (candidates.isEmpty()) {
            UUID privatePlayer = firstPrivatePlayer(player);
            if (privatePlayer != null) {
                announcePrivate(player, privatePlayer);
            } else {
                announce(player, "No players available to spectate");
            }
            spectating = false;
            return;
        }

        spectating = true;
        moveToCandidate(player, 1);
    }

    private void stopSpectate(LocalPlayer player, boolean showMessage) {
        spectating = false;
        currentTarget = null;
        currentIndex = -1;
        candidates.clear();

        Minecraft.m_91087_().m_91118_(player);
        if (showMessage) {
            announce(player, "Stopped spectating");
        }
    }

    /**
     * Tries at most as many candidates as existed at the start, stepping from currentIndex with
     * wrap-around, while setTarget removes each invalid one. After a removal on a forward step,
     * the index drops by one so the next step reaches the element that shifted into the freed
     * slot. For example, with [A,B,C], currentIndex 0 and B invalid, index 1 fails and B is
     * removed, the index goes back to 0, and the next step gives 1, which is now C.
     */
    private void moveToCandidate(LocalPlayer self, int step) {
        if (candidates.isEmpty()) {
            stopSpectate(self, true);
            return;
        }

        int attemptsRemaining = candidates.size();
        int index = currentIndex;
        while (attemptsRemaining > 0 && !candidates.isEmpty()) {
            index = wrapIndex(index + step, candidates.size());
            UUID candidateId = candidates.get(index);
            if (setTarget(self, candidateId, index)) {
                return;
            }
            if (step > 0) {
                index -= 1;
            }
            attemptsRemaining -= 1;
        }

        // Reached when every tried candidate was invalid, so the session ends.
        stopSpectate(self, true);
    }

    /**
     * Removes the candidate at index when it is invalid, which is why moveToCandidate adjusts its
     * index afterwards; on success it records the index and UUID and announces the target's name.
     */
    private boolean setTarget(LocalPlayer self, UUID candidateId, int index) {
        Player target = self.m_9236_().m_46003_(candidateId);
        if (!isValidTarget(self, target)) {
            candidates.remove(index);
            return false;
        }

        currentIndex = index;
        currentTarget = candidateId;
        Minecraft.m_91087_().m_91118_(target);
        announce(self, "Spectating: " + target.m_7755_().getString());
        return true;
    }

    /**
     * Rebuilds the list in world player order, skipping self, private players, players beyond
     * maxDistance and players in another level. If the old target is still listed, currentIndex
     * follows its new position; otherwise the target and index are cleared. With no world, the
     * list stays empty and the target fields are left as they were.
     */
    private void refreshCandidates(LocalPlayer self) {
        UUID previousTarget = currentTarget;
        candidates.clear();

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        double maxDistance = SpectateConfig.maxDistance;
        for (Player other : minecraft.f_91073_.m_6907_()) {
            if (other.m_20148_().equals(self.m_20148_())) {
                continue;
            }
            if (privatePlayers.contains(other.m_20148_())) {
                continue;
            }
            // A maxDistance of 0 or less turns the range check off.
            if (maxDistance > 0 && self.m_20270_(other) > maxDistance) {
                continue;
            }
            if (other.m_9236_() != self.m_9236_()) {
                continue;
            }
            candidates.add(other.m_20148_());
        }

        if (previousTarget != null) {
            int index = candidates.indexOf(previousTarget);
            if (index >= 0) {
                currentIndex = index;
            } else {
                currentTarget = null;
                currentIndex = -1;
            }
        }
    }

    private boolean isValidTarget(LocalPlayer self, Player target) {
        if (target == null) {
            return false;
        }
        if (privatePlayers.contains(target.m_20148_())) {
            return false;
        }
        if (self.m_9236_() != target.m_9236_()) {
            return false;
        }
        double maxDistance = SpectateConfig.maxDistance;
        if (maxDistance > 0 && self.m_20270_(target) > maxDistance) {
            return false;
        }
        return true;
    }

    private void announce(LocalPlayer player, String message) {
        player.m_5661_(Component.m_237113_(message), true);
    }

    private void announcePrivate(LocalPlayer player, UUID targetId) {
        String name = resolvePlayerName(player, targetId);
        if (name != null) {
            // The two escapes form one UTF-16 surrogate pair, so a single character is appended
            // after the name.
            announce(player, name + " \uD83D\uDD12");
        } else {
            announce(player, "Player is private");
        }
    }

    private String resolvePlayerName(LocalPlayer requester, UUID targetId) {
        if (requester.m_9236_() == null) {
            return null;
        }
        Player target = requester.m_9236_().m_46003_(targetId);
        if (target != null) {
            return target.m_7755_().getString();
        }
        return null;
    }

    /**
     * Returns the first private player other than the requester in world list order, or null when
     * there is none or no level; it is used only to explain why no candidates exist.
     */
    private UUID firstPrivatePlayer(LocalPlayer requester) {
        if (requester.m_9236_() == null) {
            return null;
        }
        for (Player other : requester.m_9236_().m_6907_()) {
            UUID otherId = other.m_20148_();
            if (privatePlayers.contains(otherId) && !otherId.equals(requester.m_20148_())) {
                return otherId;
            }
        }
        return null;
    }

    /**
     * Java's % keeps the sign of the dividend, so negative results are shifted up: wrapIndex(-1,
     * 3) gives -1 + 3 = 2, and wrapIndex(3, 3) gives 0. size must be non-zero, which
     * moveToCandidate ensures by checking the list first.
     */
    private int wrapIndex(int value, int size) {
        int result = value % size;
        return result < 0 ? result + size : result;
    }
}
