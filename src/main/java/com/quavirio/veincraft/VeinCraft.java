package com.quavirio.veincraft;

import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Entry point for the VeinCraft Forge mod.
 *
 * <p>The constructor only logs that the mod was loaded.
 */
@Mod(VeinCraft.MODID)
public class VeinCraft {

    /** The Forge mod id. */
    public static final String MODID = "veincraft";

    private static final Logger LOGGER = LogUtils.getLogger();

    public VeinCraft() {
        LOGGER.info("VeinCraft {} loaded", MODID);
    }
}
