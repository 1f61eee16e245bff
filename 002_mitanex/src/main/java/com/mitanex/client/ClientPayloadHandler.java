/*
 * Forwards the two server privacy payloads to the shared SpectateManager: a status payload updates
 * a single player's entry, while a sync payload replaces the whole set.
 */
package com.mitanex.client;

import com.mitanex.network.PrivacyStatusPayload;
import com.mitanex.network.PrivacySyncPayload;

/** Applies privacy updates from the server to the SpectateManager. */
public final class ClientPayloadHandler {

    public static void apply(PrivacyStatusPayload payload) {
        SpectateManager.get().applyPrivacyUpdate(payload.playerId(), payload.isPrivate());
    }

    public static void apply(PrivacySyncPayload payload) {
        SpectateManager.get().replacePrivacySet(payload.privatePlayers());
    }

    private ClientPayloadHandler() {}
}
