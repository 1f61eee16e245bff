// Stand-in for Forge's PacketDistributor: every online player, or one.
package net.minecraftforge.network;

import host.ForgeHost;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(none -> ForgeHost.online());
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);

    private final Function<T, List<ServerPlayer>> targets;

    private PacketDistributor(Function<T, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget noArg() {
        return new PacketTarget(targets.apply(null));
    }

    public PacketTarget with(Supplier<T> argument) {
        return new PacketTarget(targets.apply(argument.get()));
    }

    /**
     * Holds the chosen players; Forge's target holds a send function instead.
     */
    public record PacketTarget(List<ServerPlayer> players) {
    }
}
