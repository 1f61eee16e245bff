// Stand-in for Forge's Event; Forge's bus is the ancestor of NeoForge's, so the served bus dispatches these.
package net.minecraftforge.eventbus.api;

public abstract class Event extends net.neoforged.bus.api.Event {
}
