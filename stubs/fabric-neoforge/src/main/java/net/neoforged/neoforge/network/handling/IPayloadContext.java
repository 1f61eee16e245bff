// Stand-in for NeoForge's IPayloadContext; nothing in it is called here.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
