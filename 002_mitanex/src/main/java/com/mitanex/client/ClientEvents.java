/*
 * Registers three in-game key bindings and, on every client tick, turns their queued presses into
 * calls on the shared SpectateManager instance before letting the manager run its own per-tick
 * work. Logging out of a server resets that manager. The bindings must go through
 * registerKeyMappings before any presses are counted.
 */
package com.mitanex.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import org.lwjgl.glfw.GLFW;

/**
 * Client-only event handlers and key registration.
 */
public final class ClientEvents {

    /**
     * Defaults to F7. The IN_GAME conflict context limits these bindings to gameplay rather than
     * open screens.
     */
    private static final KeyMapping TOGGLE = new KeyMapping(
            "key.mitanex.toggle", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F7, "key.categories.mitanex");
    /**
     * NEXT and PREVIOUS default to the right and left arrow keys.
     */
    private static final KeyMapping NEXT = new KeyMapping(
            "key.mitanex.next", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_RIGHT, "key.categories.mitanex");
    private static final KeyMapping PREVIOUS = new KeyMapping(
            "key.mitanex.previous", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT, "key.categories.mitanex");

    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE);
        event.register(NEXT);
        event.register(PREVIOUS);
    }

    /**
     * Each while loop drains every press queued since the last tick, so two quick NEXT presses
     * within one tick advance twice. Inputs are handled in a fixed order (toggle, next, previous),
     * and clientTick runs last so it sees their effects.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        while (TOGGLE.consumeClick()) SpectateManager.get().toggleSpectate();
        while (NEXT.consumeClick()) SpectateManager.get().nextPlayer();
        while (PREVIOUS.consumeClick()) SpectateManager.get().previousPlayer();
        SpectateManager.get().clientTick();
    }

    /**
     * Clears the manager's per-server state so that nothing carries over into the next connection.
     */
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        SpectateManager.get().resetForDisconnect();
    }

    private ClientEvents() {}
}
