// Stand-in for NeoForge's RegisterKeyMappingsEvent: registers key mappings with this client.
package net.neoforged.neoforge.client.event;

import host.LoaderHost;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping mapping) {
        LoaderHost.KEYS.add(mapping);
    }
}
