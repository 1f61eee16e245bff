/*
 * Creates one network channel whose client and server sides accept a peer only when its protocol
 * string equals their own. It also registers the common config spec in the constructor. During
 * common setup it queues registration of two packet types, both sent from server to client. Packet
 * ids come from a static counter, so the order of the registerMessage calls fixes each type's id,
 * and every side must register them in the same order.
 */
package com.mitanex;

import com.mitanex.config.SpectateConfig;
import com.mitanex.network.PrivacyStatusPacket;
import com.mitanex.network.PrivacySyncPacket;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Main entry for the Advanced Spectate mod. Registers networking and the config spec.
 */
@Mod("mitanex")
public class MitaNexMod {

    public static final String MODID = "mitanex";

    private static final String PROTOCOL_VERSION = "1";

    /**
     * Both predicates compare the remote side's version string with PROTOCOL_VERSION, so changing
     * the constant makes peers with the old value fail the check.
     */
    public static final SimpleChannel NETWORK = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath(MODID, "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );

    /**
     * Next discriminator to hand out; it starts at 0, so PrivacyStatusPacket gets 0 and
     * PrivacySyncPacket gets 1.
     */
    private static int packetId = 0;

    public MitaNexMod(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();
        modBus.addListener(this::commonSetup);
        context.registerConfig(ModConfig.Type.COMMON, SpectateConfig.SPEC);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs the registration on the main thread after the parallel setup event, not
        // on the event's worker thread.
        event.enqueueWork(MitaNexMod::registerMessages);
    }

    private static void registerMessages() {
        NETWORK.registerMessage(
                id(),
                PrivacyStatusPacket.class,
                PrivacyStatusPacket::encode,
                PrivacyStatusPacket::decode,
                PrivacyStatusPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
        NETWORK.registerMessage(
                id(),
                PrivacySyncPacket.class,
                PrivacySyncPacket::encode,
                PrivacySyncPacket::decode,
                PrivacySyncPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
    }

    /**
     * Post-increment returns the current counter and then advances it; it is not synchronised, so
     * it relies on being called only from the queued registration work.
     */
    private static int id() {
        return packetId++;
    }
}
