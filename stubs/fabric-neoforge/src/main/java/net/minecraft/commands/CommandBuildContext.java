// Stand-in for Minecraft's CommandBuildContext, handed to Fabric's command callback.
package net.minecraft.commands;

public interface CommandBuildContext {
}
