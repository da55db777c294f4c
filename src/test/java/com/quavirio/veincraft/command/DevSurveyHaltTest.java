/*
 * Starts a fresh server with one diamond ore placed at 2,-60,3. The start alone must run the
 * survey through the command dispatcher and write the JSON report to the path named by
 * SurveyCommand.JSON_ENV. The report must show radius 0, filter diamond and one block, and the
 * server must be halted afterwards.
 */
package com.quavirio.veincraft.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavirio.veincraft.GameHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs in a JVM of its own (see pom.xml) with VEINCRAFT_SURVEY_RADIUS=0, FILTER=diamond and DEV_HALT=1. */
class DevSurveyHaltTest {

    @Test
    void serverStartRunsTheSurveyThroughTheDispatcherAndHalts(@TempDir Path dir) throws Exception {
        Path json = Path.of(System.getenv(SurveyCommand.JSON_ENV));
        // Removing an old report means the read below can only see a file this start wrote.
        Files.deleteIfExists(json);
        GameHost.load();
        MinecraftServer server = new MinecraftServer(dir.resolve("world"), RegistryDataLoader.load(List.of()), true);
        // Placed before start, since start runs the survey and halts before the test could place
        // anything.
        server.level(Level.OVERWORLD).setBlock(new BlockPos(2, -60, 3),
                ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft:diamond_ore")));

        server.start();

        JsonObject report = JsonParser.parseString(Files.readString(json)).getAsJsonObject();
        assertEquals(0, report.get("radius").getAsInt());
        assertEquals("diamond", report.get("filter").getAsString());
        // One block counted: the diamond ore placed above.
        assertEquals(1, report.get("blocks").getAsInt());
        assertTrue(server.isHalted());
    }
}
