/*
 * Registers the two server-to-client privacy payloads, pairing each type with its codec and a
 * handler. The handlers differ by physical side, so client-only classes stay out of
 * dedicated-server code paths.
 */
package com.mitanex.network;

import com.mitanex.client.ClientPayloadHandler;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Payload registration. */
public final class Networking {

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both payloads come from this one registrar, so they share the version string "1".
        PayloadRegistrar registrar = event.registrar("1");
        // Handlers that touch client classes are only registered on the client;
        // a dedicated server registers no-op handlers instead.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            registrar.playToClient(PrivacyStatusPayload.TYPE, PrivacyStatusPayload.CODEC,
                    (payload, context) -> ClientPayloadHandler.apply(payload));
            registrar.playToClient(PrivacySyncPayload.TYPE, PrivacySyncPayload.CODEC,
                    (payload, context) -> ClientPayloadHandler.apply(payload));
        } else {
            // The types are still registered on the dedicated server because PrivacyManager and
            // ServerEvents send them, and sending needs a registered type and codec. Their
            // handlers are empty.
            registrar.playToClient(PrivacyStatusPayload.TYPE, PrivacyStatusPayload.CODEC, (payload, context) -> {});
            registrar.playToClient(PrivacySyncPayload.TYPE, PrivacySyncPayload.CODEC, (payload, context) -> {});
        }
    }

    private Networking() {}
}
