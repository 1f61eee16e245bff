// Stand-in for Fabric's PayloadTypeRegistry: pairs a payload type with its codec.
package net.fabricmc.fabric.api.networking.v1;

import host.LoaderHost;
import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry CLIENTBOUND_PLAY = new PayloadTypeRegistry();

    public static PayloadTypeRegistry clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    /**
     * Returns nothing, unlike Fabric's, which returns the paired type and codec.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec) {
        LoaderHost.registerCodec(type, codec);
    }
}
