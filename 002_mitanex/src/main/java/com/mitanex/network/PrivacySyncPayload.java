/*
 * Carries the full set of private player ids from server to client as an int count followed by two
 * longs per UUID. decode checks the count before reading any entries and builds the record from a
 * fresh set.
 */
package com.mitanex.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server-to-client full private-player snapshot.
 */
public record PrivacySyncPayload(Set<UUID> privatePlayers) implements CustomPacketPayload {
    /** Upper bound on the number of decoded entries. */
    private static final int MAX_PLAYERS = 10_000;

    /**
     * Set.copyOf throws NullPointerException for a null set or a null element, so a payload never
     * holds nulls.
     */
    public PrivacySyncPayload {
        // Defensive immutable copy.
        privatePlayers = Set.copyOf(privatePlayers);
    }

    /** Channel identifier registered for the play phase. */
    public static final Type<PrivacySyncPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("mitanex", "privacy_sync"));

    public static final StreamCodec<ByteBuf, PrivacySyncPayload> CODEC = StreamCodec.of(
            PrivacySyncPayload::encode,
            PrivacySyncPayload::decode
    );

    private static void encode(ByteBuf buffer, PrivacySyncPayload payload) {
        // The count goes first so decode knows how many 16-byte pairs follow. Entry order follows
        // set iteration and has no meaning.
        buffer.writeInt(payload.privatePlayers().size());
        for (UUID id : payload.privatePlayers()) {
            buffer.writeLong(id.getMostSignificantBits());
            buffer.writeLong(id.getLeastSignificantBits());
        }
    }

    private static PrivacySyncPayload decode(ByteBuf buffer) {
        int count = buffer.readInt();
        // Checking before the loop stops a corrupt count from driving the reads. At most 10,000 ×
        // 16 = 160,000 bytes of entries are read.
        if (count < 0 || count > MAX_PLAYERS) {
            throw new DecoderException("Invalid private-player count: " + count);
        }
        // Duplicate ids collapse in the set, so the decoded set can be smaller than the count.
        Set<UUID> players = new HashSet<>();
        for (int i = 0; i < count; i++) {
            players.add(new UUID(buffer.readLong(), buffer.readLong()));
        }
        return new PrivacySyncPayload(players);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
