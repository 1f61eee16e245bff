// Stand-in for Minecraft's ClientPacketListener, the connection Fabric's client events hand in.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
