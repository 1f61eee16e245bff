// Stand-in for NeoForge's PayloadRegistrar: pairs a payload type with its codec and its client handler.
package net.neoforged.neoforge.network.registration;

import host.LoaderHost;
import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        LoaderHost.registerCodec(type, codec);
        LoaderHost.registerHandler(type, payload -> handler.handle(payload, null));
        return this;
    }
}
