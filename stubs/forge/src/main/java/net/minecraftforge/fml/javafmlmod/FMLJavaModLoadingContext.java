// Stand-in for Forge's FMLJavaModLoadingContext: the mod bus and the configs a mod registers.
package net.minecraftforge.fml.javafmlmod;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

public class FMLJavaModLoadingContext {
    private final IEventBus modBus;
    public final List<ModConfig> configs = new ArrayList<>();

    /**
     * Public here; Forge hands out the context through FMLJavaModLoadingContext.get().
     */
    public FMLJavaModLoadingContext(IEventBus modBus) {
        this.modBus = modBus;
    }

    public IEventBus getModEventBus() {
        return modBus;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec));
    }
}
