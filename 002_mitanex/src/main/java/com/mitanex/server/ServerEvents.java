/*
 * Wires the /privacy on and off command to PrivacyManager and keeps clients in step with logins
 * and logouts. A joining player receives the full private set once. A private player who leaves is
 * broadcast as no longer private.
 */
package com.mitanex.server;

import com.mitanex.network.PrivacyStatusPayload;
import com.mitanex.network.PrivacySyncPayload;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Command and player lifecycle handlers.
 */
public final class ServerEvents {

    public static void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("privacy")
                        .then(Commands.literal("on").executes(ctx -> applyPrivacy(ctx, true)))
                        .then(Commands.literal("off").executes(ctx -> applyPrivacy(ctx, false))));
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Set<UUID> snapshot = PrivacyManager.snapshot();
            // When nobody is private, no sync payload is sent to the joining player at all.
            if (!snapshot.isEmpty()) {
                PacketDistributor.sendToPlayer(player, new PrivacySyncPayload(snapshot));
            }
        }
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // The broadcast happens only when remove reports the player was private, so other clients
        // drop that entry. Logouts by public players send nothing.
        if (event.getEntity() instanceof ServerPlayer player
                && PrivacyManager.remove(player.getUUID())) {
            PacketDistributor.sendToAllPlayers(new PrivacyStatusPayload(player.getUUID(), false));
        }
    }

    private static int applyPrivacy(CommandContext<CommandSourceStack> ctx, boolean isPrivate)
            throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source is not a player, such as the server
        // console, so the command fails there.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        boolean changed = PrivacyManager.setPrivacy(player.getUUID(), isPrivate);
        // The message appears even when nothing changed. The true argument shows it on the action
        // bar rather than in chat.
        player.displayClientMessage(
                Component.literal(isPrivate ? "Privacy enabled" : "Privacy disabled"), true);
        // The command result reflects the change: running "/privacy off" while already public
        // returns 0 but still prints "Privacy disabled".
        return changed ? 1 : 0;
    }

    private ServerEvents() {}
}
