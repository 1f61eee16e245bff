/*
 * Carries the set of private player ids from server to client: encode writes it, decode rebuilds a
 * packet from the same bytes, and handle, run on the game thread, passes the set to
 * SpectateManager on a client only.
 */
package com.mitanex.network;

import com.mitanex.client.SpectateManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PrivacySyncPacket {
    private final Set<UUID> privatePlayers;

    public PrivacySyncPacket(Set<UUID> privatePlayers) {
        // Set.copyOf keeps a fixed copy, so later changes to the caller's set are not sent, and a
        // null id throws here.
        this.privatePlayers = Set.copyOf(privatePlayers);
    }

    public static void encode(PrivacySyncPacket packet, FriendlyByteBuf buffer) {
        // The count goes first so decode knows how many ids to read back with m_130259_.
        buffer.writeInt(packet.privatePlayers.size());
        for (UUID playerId : packet.privatePlayers) {
            buffer.m_130077_(playerId);
        }
    }

    public static PrivacySyncPacket decode(FriendlyByteBuf buffer) {
        int count = buffer.readInt();
        Set<UUID> privatePlayers = new HashSet<>();
        for (int i = 0; i < count; i++) {
            privatePlayers.add(buffer.m_130259_());
        }
        return new PrivacySyncPacket(privatePlayers);
    }

    public static void handle(PrivacySyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SpectateManager.get().replacePrivacySet(packet.privatePlayers)));
        context.setPacketHandled(true);
    }
}
