package com.quavirio.veincraft.client;

import com.quavirio.veincraft.VeinCraft;
import com.quavirio.veincraft.client.screen.VeinCraftScreen;
import com.mojang.logging.LogUtils;

import java.nio.file.Path;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.layouts.GridLayout;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Adds a VeinCraft button to the Create New World screen.
 *
 * <p>The button is placed into the screen's bottom button grid after {@code init()} has run
 * ({@link ScreenEvent.Init.Post}). If the screen has no bottom button row, no button is added.
 */
@Mod.EventBusSubscriber(
        modid = VeinCraft.MODID,
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CreateWorldButton {

    /** Marker carried by every line this class logs. */
    public static final String MARK = "VEIN1.M4";

    /** System property that turns on logging of the temporary datapack directory. */
    public static final String TEMP_DIR_PROPERTY = "veincraft.dev.tempdir";

    private static final Component LABEL = Component.m_237115_("screen.veincraft.button");
    private static final Component TOOLTIP = Component.m_237115_("screen.veincraft.button.tooltip");
    private static final Logger LOGGER = LogUtils.getLogger();

    static final int BUTTON_WIDTH = 60;
    /** Grid cell the button goes into: row 0, column 2. */
    static final int BUTTON_ROW = 0;

    static final int BUTTON_COLUMN = 2;

    /** The footer row's width with the button in it; only reported in the log. */
    static final int ROW_WIDTH_WITH_BUTTON = 380;

    private CreateWorldButton() {
    }

    /**
     * Inserts the button into the create-world screen's bottom button grid and repositions the
     * screen's elements.
     */
    @SubscribeEvent
    public static void onScreenInitPost(ScreenEvent.Init.Post event) {
        // Init.Post fires for every screen on the Forge bus; only create-world screens, including
        // subclasses, get the button.
        if (!(event.getScreen() instanceof CreateWorldScreen screen)) {
            return;
        }
        GridLayout bottomButtons = screen.f_267391_;
        // Without the grid there is no cell to put the button in, so the screen is left as it was.
        if (bottomButtons == null) {
            LOGGER.warn("{} CreateWorldScreen has no bottom button row; adding no button", MARK);
            return;
        }
        // The press handler captures this screen instance and passes it to the editor.
        Button button = Button.m_253074_(LABEL, pressed -> open(screen))
                .m_257505_(Tooltip.m_257550_(TOOLTIP))
                .m_252780_(BUTTON_WIDTH)
                .m_253136_();
        bottomButtons.m_264379_(button, BUTTON_ROW, BUTTON_COLUMN);
        // Putting the button in the grid only positions it; registering it with the event makes
        // the screen render it and send it input.
        event.addListener(button);
        // Runs after the insert so the new cell is counted when the screen's elements are
        // repositioned.
        screen.m_267719_();
        // The row width is the fixed constant, not a measurement of the laid-out row.
        LOGGER.info(
                "{} button added to the create-world footer at cell ({},{}), row is now {}px wide in a {}px screen",
                MARK, BUTTON_ROW, BUTTON_COLUMN, ROW_WIDTH_WITH_BUTTON, screen.f_96543_);
    }

    /**
     * Opens the editor. The temporary datapack directory is logged first, but only when the dev
     * property is set.
     */
    private static void open(CreateWorldScreen screen) {
        logTempDataPackDir(screen);
        screen.getMinecraft().m_91152_(new VeinCraftScreen(screen));
    }

    /**
     * Logs the screen's temporary datapack directory, the directory the pack is written into.
     */
    private static void logTempDataPackDir(CreateWorldScreen screen) {
        // Any set value of the property enables the log; without it, the editor opens with no
        // extra output.
        if (System.getProperty(TEMP_DIR_PROPERTY) == null) {
            return;
        }
        Path tempDataPackDir = screen.m_100968_();
        LOGGER.info("{} getTempDataPackDir() = {} (M6 writes the pack into this directory;"
                        + " createNewWorldDirectory copies it into the new world's datapacks folder)",
                MARK, tempDataPackDir);
    }
}
