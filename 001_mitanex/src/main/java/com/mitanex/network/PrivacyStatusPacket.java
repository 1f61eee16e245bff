/*
 * Carries one player's privacy flag, as broadcast by PrivacyManager, to clients. encode and decode
 * move the UUID and then the boolean in matching order. handle runs on the receiving side: it
 * queues the update onto the main thread, and only on a client does it pass the flag to
 * SpectateManager.
 */
package com.mitanex.network;

import com.mitanex.client.SpectateManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PrivacyStatusPacket {
    private final UUID playerId;
    private final boolean isPrivate;

    public PrivacyStatusPacket(UUID playerId, boolean isPrivate) {
        this.playerId = playerId;
        this.isPrivate = isPrivate;
    }

    /**
     * Field order here must match decode, or the UUID and flag are read out of place.
     */
    public static void encode(PrivacyStatusPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.playerId);
        buffer.writeBoolean(packet.isPrivate);
    }

    public static PrivacyStatusPacket decode(FriendlyByteBuf buffer) {
        return new PrivacyStatusPacket(buffer.m_130259_(), buffer.readBoolean());
    }

    public static void handle(PrivacyStatusPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork leaves the network thread, and the Dist.CLIENT guard keeps SpectateManager
        // from being touched on a server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SpectateManager.get().applyPrivacyUpdate(packet.playerId, packet.isPrivate)));
        // Marked handled at once, even though the update runs later in the queued task.
        context.setPacketHandled(true);
    }
}
