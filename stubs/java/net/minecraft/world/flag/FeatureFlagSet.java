/* Stand-in for Minecraft's FeatureFlagSet (stubs/): carried along only. */
package net.minecraft.world.flag;

public final class FeatureFlagSet {
}
