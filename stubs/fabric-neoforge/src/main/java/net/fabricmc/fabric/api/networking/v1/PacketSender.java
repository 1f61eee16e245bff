// Stand-in for Fabric's PacketSender, handed to the join callback.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
