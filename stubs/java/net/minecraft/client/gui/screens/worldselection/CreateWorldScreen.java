/*
 * Stand-in for Minecraft's Create New World screen (stubs/): its footer grid of buttons, its
 * temporary data pack folder, the context it creates the world from, and the data pack reload that
 * rebuilds the worldgen registries from vanilla plus the selected packs.
 */
package net.minecraft.client.gui.screens.worldselection;

import com.mojang.datafixers.util.Pair;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.layouts.GridLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.DataPackConfig;
import net.minecraft.world.level.WorldDataConfiguration;

public class CreateWorldScreen extends Screen {

    public GridLayout f_267391_;
    private final WorldCreationUiState uiState;
    private Path tempDataPackDir;

    /** Host side: a new-world screen over the vanilla registries, with only the vanilla pack. */
    public CreateWorldScreen() {
        super(Component.m_237115_("selectWorld.create"));
        this.uiState = new WorldCreationUiState(new WorldCreationContext(
                new WorldDataConfiguration(new DataPackConfig(List.of("vanilla"), List.of()), new FeatureFlagSet()),
                RegistryDataLoader.load(List.of())));
    }

    @Override
    protected void m_7856_() {
        f_267391_ = new GridLayout();
        // Creating the world is the game's own work, which the stand-in does not do.
        f_267391_.m_264379_(m_142416_(Button.m_253074_(Component.m_237115_("selectWorld.create"), button -> {
        }).m_253136_()), 0, 0);
        f_267391_.m_264379_(m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"),
                button -> m_7379_()).m_253136_()), 0, 1);
        m_267719_();
    }

    public void m_267719_() {
        f_267391_.arrange(f_96543_ / 2, f_96544_ - 28);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 20, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public Path m_100968_() {
        if (tempDataPackDir == null) {
            try {
                tempDataPackDir = Files.createTempDirectory("mcworld-");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return tempDataPackDir;
    }

    public WorldCreationUiState m_267748_() {
        return uiState;
    }

    public Pair<Path, PackRepository> m_267637_(WorldDataConfiguration configuration) {
        Path directory = m_100968_();
        PackRepository repository = new PackRepository(directory);
        repository.m_10506_();
        repository.m_10509_(configuration.f_244096_().m_45850_());
        return Pair.of(directory, repository);
    }

    /**
     * Reloads the worldgen registries from vanilla plus the selected packs and keeps them with the
     * new configuration; when a pack cannot be read, reports it and keeps the old ones. Either way
     * this screen is shown again.
     */
    public void m_269431_(PackRepository repository, WorldDataConfiguration configuration,
                          Consumer<Throwable> onFailure) {
        try {
            RegistryAccess.Frozen registries = RegistryDataLoader.load(repository.selectedFolders());
            uiState.setContext(new WorldCreationContext(configuration, registries));
        } catch (RuntimeException failure) {
            onFailure.accept(failure);
        }
        f_96541_.m_91152_(this);
    }
}
