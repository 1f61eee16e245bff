// Stand-in for Minecraft's Player (run-time names): a player shows messages on the host's output.
package net.minecraft.world.entity.player;

import host.ForgeHost;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class Player extends Entity {
    public Player(UUID id, String name) {
        super(id, name);
    }

    /** displayClientMessage: on the action bar when overlay is true, else in chat */
    public void m_5661_(Component message, boolean overlay) {
        ForgeHost.out.println("[" + m_7755_().getString() + (overlay ? " action bar] " : " chat] ") + message.getString());
    }
}
