/*
 * Checks through GameHost that loading the mod puts a "VeinCraft" button with its tooltip into
 * cell (0, 2) of the Create World screen's f_267391_. Clicking the button opens VeinCraftScreen,
 * and Done on that screen comes back. A plain screen opened after loading must end up with no
 * children.
 */
package com.quavirio.veincraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavirio.veincraft.GameHost;
import com.quavirio.veincraft.client.screen.VeinCraftScreen;

import java.nio.file.Path;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateWorldButtonTest {

    @Test
    void theLoadedModPutsItsButtonInTheCreateWorldFooterAndOpensTheEditor(@TempDir Path game) {
        GameHost host = new GameHost(game);

        Button button = assertInstanceOf(Button.class, host.createWorld.f_267391_.get(0, 2));
        assertEquals("VeinCraft", button.getMessage().getString());
        assertEquals("Edit how ores and other blocks generate in this world", button.tooltip().message().getString());
        host.click("VeinCraft");

        assertInstanceOf(VeinCraftScreen.class, host.screen());
        host.click("Done");
        // assertSame: Done must return to the very screen object that opened the editor, not to a
        // new Create World screen.
        assertSame(host.createWorld, host.screen());
    }

    @Test
    void otherScreensGetNoButton(@TempDir Path game) {
        GameHost host = new GameHost(game);
        // A plain titled screen opened after the mod loaded; an empty m_6702_ shows the mod added
        // nothing to it.
        Screen other = new Screen(Component.m_237113_("Options")) {
        };
        host.minecraft.m_91152_(other);

        assertTrue(other.m_6702_().isEmpty());
    }
}
