/*
 * Builds one game per test: it sets the game directory, loads the mod classes, calls
 * VeinCraftSession.forget() and opens a Create World screen on a 960 by 540 Minecraft. Tests then
 * act only on what the current screen draws. line finds drawn text, click presses just inside it,
 * and type clicks a box and replaces its text.
 */
package com.quavirio.veincraft;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.quavirio.veincraft.client.CreateWorldButton;
import com.quavirio.veincraft.client.VeinCraftSession;
import com.quavirio.veincraft.command.SurveyCommand;
import com.quavirio.veincraft.dev.DevVerification;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

/** Plays the host for the tests: the mod loaded as Forge does, a game, and clicks on what a screen draws. */
public final class GameHost {

    public final Minecraft minecraft = new Minecraft(960, 540);
    public final CreateWorldScreen createWorld;

    public GameHost(Path gameDirectory) {
        this(gameDirectory, new CreateWorldScreen());
    }

    /**
     * The order matters: the directory is set before load, and forget runs before the screen
     * opens. Every test therefore starts from the session as forget leaves it, not as an earlier
     * test in the same JVM left it.
     */
    public GameHost(Path gameDirectory, CreateWorldScreen createWorld) {
        FMLPaths.setGameDirectory(gameDirectory);
        load();
        VeinCraftSession.forget();
        this.createWorld = createWorld;
        minecraft.m_91152_(createWorld);
    }

    /**
     * Static, so server-only tests can load the same four classes without building a client.
     */
    public static void load() {
        ModLoader.load(VeinCraft.class, CreateWorldButton.class, SurveyCommand.class, DevVerification.class);
    }

    public Screen screen() {
        return minecraft.screen();
    }

    public List<String> text() {
        return screen().draw().stream().map(GuiGraphics.Line::text).toList();
    }

    /** The first line drawn with exactly this text. */
    public GuiGraphics.Line line(String text) {
        // fail throws, so orElseGet never returns a value. When several lines share a text, the
        // first drawn wins.
        return screen().draw().stream().filter(line -> line.text().equals(text)).findFirst()
                .orElseGet(() -> fail("\"" + text + "\" is not drawn on " + text()));
    }

    public void click(String text) {
        GuiGraphics.Line line = line(text);
        // Presses one pixel inside the line's top-left corner: a line drawn at 10,20 is clicked at
        // 11,21.
        assertTrue(screen().mouseClicked(line.x() + 1, line.y() + 1, 0), "nothing to click at " + text);
    }

    /** Clicks the box drawn with this text, then types into it. */
    public void type(String box, String value) {
        // Boxes draw their current text in brackets, so type("[16]", "300") picks the box now
        // holding 16. The text is replaced whole, not appended.
        click(box);
        ((EditBox) screen().focused()).m_94144_(value);
    }
}
