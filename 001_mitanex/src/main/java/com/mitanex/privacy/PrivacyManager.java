/*
 * Keeps the server's set of private players and keeps clients in step with it. Command handlers
 * and other callers go through setPrivacy, which edits the shared concurrent set and broadcasts a
 * status packet only when membership really changes. A player who logs in gets the whole set in
 * one sync packet. A player who logs out is dropped from the set, with a broadcast that clears
 * their flag, so privacy never lasts past a session. Readers use isPrivate or the immutable copy
 * from snapshot.
 */
package com.mitanex.privacy;

import com.mitanex.MitaNexMod;
import com.mitanex.network.PrivacyStatusPacket;
import com.mitanex.network.PrivacySyncPacket;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "mitanex")
public class PrivacyManager {
    private static final Set<UUID> PRIVATE_PLAYERS = ConcurrentHashMap.newKeySet();

    public static boolean isPrivate(UUID playerId) {
        return PRIVATE_PLAYERS.contains(playerId);
    }

    /**
     * Immutable copy, so callers cannot change the live set through it.
     */
    public static Set<UUID> snapshot() {
        return Set.copyOf(PRIVATE_PLAYERS);
    }

    public static boolean setPrivacy(UUID playerId, boolean isPrivate) {
        // add is true only when absent and remove only when present; calling with true twice
        // changes nothing the second time and sends no packet.
        boolean changed = isPrivate ? PRIVATE_PLAYERS.add(playerId) : PRIVATE_PLAYERS.remove(playerId);
        if (changed) {
            MitaNexMod.NETWORK.send(PacketDistributor.ALL.noArg(), new PrivacyStatusPacket(playerId, isPrivate));
        }
        return changed;
    }

    @SubscribeEvent
    public static void onCommandRegister(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("privacy")
                .then(Commands.m_82127_("on").executes(ctx -> applyPrivacy(ctx.getSource().m_81375_(), true)))
                .then(Commands.m_82127_("off").executes(ctx -> applyPrivacy(ctx.getSource().m_81375_(), false))));
    }

    private static int applyPrivacy(ServerPlayer player, boolean isPrivate) {
        boolean changed = setPrivacy(player.m_20148_(), isPrivate);
        String text = isPrivate ? "Privacy enabled" : "Privacy disabled";
        player.m_5661_(Component.m_237113_(text), true);
        // The message is shown even when nothing changed; only the command result tells them
        // apart, 1 versus 0.
        return changed ? 1 : 0;
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // When no player is private, no sync packet is sent.
        if (event.getEntity() instanceof ServerPlayer serverPlayer && !PRIVATE_PLAYERS.isEmpty()) {
            MitaNexMod.NETWORK.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new PrivacySyncPacket(PRIVATE_PLAYERS));
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().m_20148_();
        // remove is true only for a player who was private, so a public player's logout sends
        // nothing.
        if (PRIVATE_PLAYERS.remove(playerId)) {
            MitaNexMod.NETWORK.send(PacketDistributor.ALL.noArg(), new PrivacyStatusPacket(playerId, false));
        }
    }
}
