/*
 * Runs /veincraft survey on a fresh server, with a sender at 5.5, 64, 5.5 holding a chosen
 * permission level. It checks the text report, the per-family vein statistics and the JSON file
 * written to the path in SurveyCommand.JSON_ENV. It also checks the warning for wide surveys and
 * the refusals for a radius over 16 or a sender without permission.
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

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SurveyCommandTest {

    private MinecraftServer server;
    private ServerLevel overworld;

    /**
     * A new server in a new temp directory for each test, so blocks placed in one test never reach
     * another.
     */
    @BeforeEach
    void startServer(@TempDir Path dir) {
        GameHost.load();
        server = new MinecraftServer(dir.resolve("world"), RegistryDataLoader.load(List.of()), true);
        server.start();
        overworld = server.level(Level.OVERWORLD);
    }

    private static Block block(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
    }

    /**
     * Gathers the messages the way the example host prints them: failures are prefixed with
     * "refused: ".
     */
    private List<String> run(int permission, String line) {
        CommandSourceStack source = new CommandSourceStack(overworld, new Vec3(5.5, 64, 5.5), permission);
        server.m_129892_().m_230957_(source, line);
        return source.messages().stream().map(message -> (message.failure() ? "refused: " : "") + message.text()).toList();
    }

    @Test
    void theSurveyCountsTheBlocksAndVeinsAroundTheSender() throws Exception {
        // one vein of four touching blocks (two of them only at a corner), one single block, and iron
        for (int[] at : new int[][] {{3, -50, 3}, {4, -50, 3}, {5, -49, 4}}) {
            overworld.setBlock(new BlockPos(at[0], at[1], at[2]), block("minecraft:diamond_ore"));
        }
        overworld.setBlock(new BlockPos(6, -48, 5), block("minecraft:deepslate_diamond_ore"));
        overworld.setBlock(new BlockPos(-10, -40, 20), block("minecraft:diamond_ore"));
        overworld.setBlock(new BlockPos(8, 10, 8), block("minecraft:iron_ore"));
        CommandSourceStack source = new CommandSourceStack(overworld, new Vec3(5.5, 64, 5.5), 2);

        // Radius 1 scans a 3 by 3 block of chunks, 9 in all. Block -10,-40,20 lies in chunk -1,1,
        // inside that area, while the iron ore is filtered out by "diamond".
        int result = server.m_129892_().m_230957_(source, "/veincraft survey 1 diamond");

        // 5 = the four vein blocks plus the lone one.
        assertEquals(5, result);
        List<String> lines = source.messages().stream().map(CommandSourceStack.Message::text).toList();
        assertTrue(lines.get(0).startsWith("survey minecraft:overworld centre 5,5 radius 1 chunk (9 scanned)"));
        // Deepslate and plain diamond ore form one diamond_ore row. It shows 5 blocks, 5 / 9
        // chunks = 0.56 per chunk, 2 veins, a mean vein of 5 / 2 = 2.50, a largest vein of 4, and
        // Y -50..-40.
        assertTrue(lines.get(2).matches("diamond_ore +5 +0\\.56 +2 +2\\.50 +4 +-50\\.\\.-40 +11\\.11 +0\\.05"), lines.get(2));
        // One vein of 1 block, and one of 4 in the 4-7 bucket.
        assertTrue(lines.contains("  diamond_ore vein sizes  1:1  2-3:0  4-7:1  8-15:0  16-31:0  32-63:0  64+:0"));
        assertTrue(lines.contains("5 blocks over 9 chunks"));
        Path json = Path.of(System.getenv(SurveyCommand.JSON_ENV));
        assertTrue(lines.contains("wrote " + json.toAbsolutePath().normalize()));
        JsonObject family = JsonParser.parseString(Files.readString(json)).getAsJsonObject()
                .getAsJsonArray("families").get(0).getAsJsonObject();
        // by_block counts the plain ore alone: three blocks in the vein plus the lone one make 4,
        // and the deepslate block is not included.
        assertEquals(4, family.getAsJsonObject("by_block").get("minecraft:diamond_ore").getAsInt());
        assertEquals(2, family.get("veins").getAsInt());
    }

    @Test
    void aWideSurveyWarnsFirst() {
        // Radius 9 covers (2 × 9 + 1)² = 361 chunks. A line without the leading slash is accepted
        // too.
        assertTrue(run(2, "veincraft survey 9 iron").get(0)
                .startsWith("VeinCraft: generating and scanning 361 chunks, the server will not tick"));
    }

    @Test
    void tooWideOrUnprivilegedSurveysAreRefused() {
        assertEquals(List.of("refused: Integer must not be more than 16, found 17"), run(2, "/veincraft survey 17"));
        // At permission 0 the survey branch is refused as unknown rather than as forbidden.
        assertEquals(List.of("refused: Unknown or incomplete command: veincraft survey 1"), run(0, "/veincraft survey 1"));
    }
}
