/*
 * Carries one player's id and private flag from server to client. They are encoded as two longs
 * for the UUID halves followed by one boolean, 17 bytes in all. Writer and reader handle the
 * fields in the same order, so the two lambdas must change together.
 */
package com.mitanex.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server-to-client update for exactly one player's privacy state.
 */
public record PrivacyStatusPayload(UUID playerId, boolean isPrivate) implements CustomPacketPayload {
    /** Channel identifier registered for the play phase. */
    public static final Type<PrivacyStatusPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("mitanex", "privacy_status"));

    /** Encodes the UUID as two longs followed by the privacy flag. */
    public static final StreamCodec<ByteBuf, PrivacyStatusPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
                // The most significant half goes first. The reader relies on Java evaluating
                // constructor arguments left to right, so its first readLong becomes the most
                // significant bits.
                buffer.writeLong(payload.playerId().getMostSignificantBits());
                buffer.writeLong(payload.playerId().getLeastSignificantBits());
                buffer.writeBoolean(payload.isPrivate());
            },
            buffer -> new PrivacyStatusPayload(
                    new UUID(buffer.readLong(), buffer.readLong()),
                    buffer.readBoolean()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
