/*
 * Client entry point that wires user input and server messages into the shared SpectateManager
 * singleton. It registers three key mappings, two receivers for privacy payloads, a per-tick
 * handler and a disconnect hook. Privacy data from the server either updates one player or
 * replaces the whole set. Each tick first drains queued key presses and then lets the manager run
 * its own tick logic.
 */
package com.mitanex.client;

import com.mitanex.network.PrivacyStatusPayload;
import com.mitanex.network.PrivacySyncPayload;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public final class FairPlayerSpectateClient implements ClientModInitializer {
    /**
     * Static so the tick lambda can read them; they are assigned in onInitializeClient before that
     * lambda is registered.
     */
    private static KeyMapping toggleSpectate;
    private static KeyMapping nextPlayer;
    private static KeyMapping previousPlayer;

    @Override
    public void onInitializeClient() {
        final KeyMapping.Category category = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("mitanex", "spectate"));
        toggleSpectate = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.mitanex.toggle", InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_F7, category));
        nextPlayer = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.mitanex.next", InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_O, category));
        previousPlayer = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.mitanex.previous", InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_P, category));

        // Single-player update: one player's private flag changes without touching the others.
        ClientPlayNetworking.registerGlobalReceiver(PrivacyStatusPayload.TYPE, (payload, context) -> {
            SpectateManager.get().applyPrivacyUpdate(payload.playerId(), payload.isPrivate());
        });

        // Full sync: the payload's whole list is handed over to replace the stored privacy set.
        ClientPlayNetworking.registerGlobalReceiver(PrivacySyncPayload.TYPE, (payload, context) -> {
            SpectateManager.get().replacePrivacySet(payload.privatePlayers());
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Looping until consumeClick returns false handles every press queued since the last
            // tick, not just one.
            while (toggleSpectate.consumeClick()) {
                SpectateManager.get().toggleSpectate();
            }
            while (nextPlayer.consumeClick()) {
                SpectateManager.get().nextPlayer();
            }
            while (previousPlayer.consumeClick()) {
                SpectateManager.get().previousPlayer();
            }
            // Runs after the key handling, so it sees any state changed by this tick's presses.
            SpectateManager.get().clientTick();
        });

        // Clears manager state on disconnect so it does not carry over into the next connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> SpectateManager.get().resetForDisconnect());
    }
}
