/*
 * Keeps a server-wide set of players who have switched privacy on and keeps every client's copy of
 * that set current. The /privacy on|off command adds or removes the sender's UUID, and only a real
 * change is broadcast to all online players as a status payload. A joining player gets one full
 * sync of the set. A disconnect drops the leaver's entry and broadcasts it as disabled.
 */
package com.mitanex.privacy;

import com.mitanex.network.PrivacyStatusPayload;
import com.mitanex.network.PrivacySyncPayload;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PrivacyManager {
    /**
     * The command, join and disconnect handlers all read or change this set, and a concurrent key
     * set lets them do so without extra locking.
     */
    private static final Set<UUID> PRIVATE_PLAYERS = ConcurrentHashMap.newKeySet();

    private PrivacyManager() {
    }

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                Commands.literal("privacy")
                        .then(Commands.literal("on").executes(ctx -> applyPrivacy(ctx, true)))
                        .then(Commands.literal("off").executes(ctx -> applyPrivacy(ctx, false)))));

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // The copy gives the payload a fixed set even if someone toggles privacy while it is
            // sent; when no one is private, no sync packet goes out.
            Set<UUID> snapshot = snapshot();
            if (!snapshot.isEmpty()) {
                ServerPlayNetworking.send(handler.getPlayer(), new PrivacySyncPayload(snapshot));
            }
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID playerId = handler.getPlayer().getUUID();
            // remove returns false for players who never enabled privacy, so their leaving
            // triggers no broadcast.
            if (PRIVATE_PLAYERS.remove(playerId)) {
                broadcast(server, new PrivacyStatusPayload(playerId, false));
            }
        });
    }

    public static Set<UUID> snapshot() {
        return Set.copyOf(PRIVATE_PLAYERS);
    }

    private static int applyPrivacy(CommandContext<CommandSourceStack> context, boolean enabled) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // add and remove report whether the set changed. Running "on" twice yields true, then
        // false, so the second call broadcasts nothing and returns 0, yet still shows the success
        // message.
        boolean changed = enabled ? PRIVATE_PLAYERS.add(player.getUUID()) : PRIVATE_PLAYERS.remove(player.getUUID());
        if (changed) {
            broadcast(context.getSource().getServer(), new PrivacyStatusPayload(player.getUUID(), enabled));
        }
        context.getSource().sendSuccess(() -> Component.literal(enabled ? "Privacy enabled" : "Privacy disabled"), false);
        return changed ? 1 : 0;
    }

    private static void broadcast(MinecraftServer server, PrivacyStatusPayload payload) {
        for (ServerPlayer player : PlayerLookup.all(server)) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
