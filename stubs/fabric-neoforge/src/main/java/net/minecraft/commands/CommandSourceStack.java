// Stand-in for Minecraft's CommandSourceStack: who runs a command; no player means the console.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import host.LoaderHost;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public record CommandSourceStack(ServerPlayer player, MinecraftServer getServer) {
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /**
     * Ignores broadcastToAdmins, whereas Minecraft also tells operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        LoaderHost.out.println("[" + (player == null ? "Server" : player.getName().getString()) + " chat] "
                + message.get().getString());
    }
}
