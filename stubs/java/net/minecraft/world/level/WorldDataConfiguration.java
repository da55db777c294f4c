/* Stand-in for Minecraft's WorldDataConfiguration (stubs/): the packs and feature flags of a world. */
package net.minecraft.world.level;

import net.minecraft.world.flag.FeatureFlagSet;

public record WorldDataConfiguration(DataPackConfig f_244096_, FeatureFlagSet f_243973_) {
}
