// Stand-in for Minecraft's Player: a player shows messages on the host's output.
package net.minecraft.world.entity.player;

import host.LoaderHost;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class Player extends Entity {
    public Player(UUID id, String name) {
        super(id, name);
    }

    /** On the action bar when overlay is true, else in chat. */
    public void displayClientMessage(Component message, boolean overlay) {
        LoaderHost.out.println("[" + getName().getString() + (overlay ? " action bar] " : " chat] ") + message.getString());
    }
}
