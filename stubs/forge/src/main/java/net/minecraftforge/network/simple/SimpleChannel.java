// Stand-in for Forge's SimpleChannel: encodes each message, and to this client's own player decodes and handles it.
package net.minecraftforge.network.simple;

import host.ForgeHost;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        // Keys messages by class and ignores the direction, which Forge uses to limit where a
        // message may go.
        messages.put(type, new Message<>(id, encoder, decoder, handler));
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> registered = (Message<M>) messages.get(message.getClass());
        if (registered == null) {
            throw new IllegalStateException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        for (ServerPlayer player : target.players()) {
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
            registered.encoder().accept(message, buffer);
            ForgeHost.out.println("packet " + name + "/" + registered.id() + " -> " + player.m_7755_().getString()
                    + " (" + buffer.readableBytes() + " bytes)");
            LocalPlayer own = Minecraft.m_91087_().f_91074_;
            // Only a target that is this client's own player decodes and handles the message, at
            // once on the sending thread; Forge sends it over the connection instead.
            if (own != null && own.m_20148_().equals(player.m_20148_())) {
                NetworkEvent.Context context = new NetworkEvent.Context();
                registered.handler().accept(registered.decoder().apply(buffer), () -> context);
            }
        }
    }

    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }
}
