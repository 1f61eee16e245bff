// Stand-in for Fabric's ClientPlayNetworking: this client's handler for a payload type.
package net.fabricmc.fabric.api.client.networking.v1;

import host.LoaderHost;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        LoaderHost.registerHandler(type, payload -> handler.receive(payload, null));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** Nothing in it is called here. */
    public interface Context {
    }
}
