/*
 * Two subscribers on different buses work together here. The outer class adds the three key
 * mappings when the mod bus asks for key registration. The nested class runs on the game bus once
 * per client tick, turning key checks into SpectateManager calls and then letting the manager
 * update its target.
 */
package com.mitanex.client;

import com.mitanex.MitaNexMod;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side event wiring for key bindings and spectate tick updates.
 */
@Mod.EventBusSubscriber(modid = MitaNexMod.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClientEvents {

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(KeyBindings.TOGGLE);
        event.register(KeyBindings.NEXT);
        event.register(KeyBindings.PREVIOUS);
    }

    /**
     * No bus is named here, so this nested class listens on the default Forge game bus, where tick
     * events are posted.
     */
    @Mod.EventBusSubscriber(modid = MitaNexMod.MODID, value = Dist.CLIENT)
    public static class ClientTickHandler {

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Client tick events fire in both START and END phases; filtering to END makes this
            // body run once per tick.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }

            // Each loop calls its action once for every true result of the mapping's check, so the
            // check must turn false for the tick to finish.
            while (KeyBindings.TOGGLE.m_90859_()) {
                SpectateManager.get().toggleSpectate();
            }
            while (KeyBindings.NEXT.m_90859_()) {
                SpectateManager.get().nextPlayer();
            }
            while (KeyBindings.PREVIOUS.m_90859_()) {
                SpectateManager.get().previousPlayer();
            }

            // Runs after the key actions, so a toggle or switch made this tick is checked against
            // the world in the same tick.
            SpectateManager.get().clientTick();
        }
    }
}
