/*
 * Runs the mod outside the game: it sets the game directory, loads the four mod classes, starts a
 * server on run/world and opens a Create World screen, then reads standard input one line at a
 * time. Each line is echoed, then routed by its form. A line starting with a slash goes to the
 * server's command dispatcher as the console. Other input acts on whichever screen is open at that
 * moment. The loop stops when the server halts or input ends, and only a halt is reported.
 */
package com.quavirio.veincraft.example;

import com.quavirio.veincraft.VeinCraft;
import com.quavirio.veincraft.client.CreateWorldButton;
import com.quavirio.veincraft.command.SurveyCommand;
import com.quavirio.veincraft.dev.DevVerification;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Plays the game's part on the stand-ins in stubs/: loads the mod as Forge would, starts a server
 * on run/world, opens the Create New World screen, then takes lines from standard input as the
 * game's mouse, keyboard, screen and console: {@code show}, {@code click X Y}, {@code type TEXT}
 * and {@code /command}. A halted server ends it.
 */
public final class Host {

    private Host() {
    }

    public static void main(String[] args) throws IOException {
        Path game = Path.of("run").toAbsolutePath();
        // Set before the mod classes are loaded, so any path they resolve through FMLPaths already
        // falls under run.
        FMLPaths.setGameDirectory(game);
        ModLoader.load(VeinCraft.class, CreateWorldButton.class, SurveyCommand.class, DevVerification.class);

        MinecraftServer server = new MinecraftServer(game.resolve("world"), RegistryDataLoader.load(List.of()), false);
        server.start();
        Minecraft minecraft = new Minecraft(960, 540);
        minecraft.m_91152_(new CreateWorldScreen());

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // The halt test comes before the read, so once a command halts the server no further line
        // is read. End of input (readLine returning null) also ends the loop.
        while (!server.isHalted() && (line = input.readLine()) != null) {
            System.out.println("> " + line);
            // Splits into at most two words: "type iron ore" gives ["type", "iron ore"], while a
            // bare "click" gives ["click"] and falls through to the unknown-input reply.
            String[] words = line.trim().split(" ", 2);
            // Read once before the input is handled; the click branch reads minecraft.screen()
            // again afterwards, because the click may have opened another screen.
            Screen screen = minecraft.screen();
            // Tested on the untrimmed line and before the screen check, so commands run even with
            // no screen open, and " /x" with a leading space is not a command. The whole line,
            // slash included, goes to the dispatcher.
            if (line.startsWith("/")) {
                CommandSourceStack console = server.m_129893_();
                int result = server.m_129892_().m_230957_(console, line);
                // Messages marked as failures get the "refused: " prefix; the dispatcher's int
                // result is printed after all messages.
                console.messages().forEach(message -> System.out.println((message.failure() ? "refused: " : "")
                        + message.text()));
                System.out.println("returned " + result);
            } else if (screen == null) {
                System.out.println("no screen is open");
            } else if (words[0].equals("show")) {
                System.out.println("screen " + screen.getClass().getSimpleName()
                        + " (x y colour text), " + screen.f_96543_ + "x" + screen.f_96544_);
                screen.draw().forEach(System.out::println);
            } else if (words[0].equals("click") && words.length == 2) {
                // Any run of whitespace separates X from Y; button 0 is passed with each click.
                String[] point = words[1].trim().split("\\s+");
                boolean handled = screen.mouseClicked(Double.parseDouble(point[0]), Double.parseDouble(point[1]), 0);
                System.out.println(handled ? "clicked; now showing "
                        + (minecraft.screen() == null ? "nothing" : minecraft.screen().getClass().getSimpleName())
                        : "nothing there");
            } else if (words[0].equals("type")) {
                if (screen.focused() instanceof EditBox box) {
                    // A bare "type" sets the box to the empty string; the reply echoes what the
                    // box reports holding after the call.
                    box.m_94144_(words.length == 2 ? words[1] : "");
                    System.out.println("typed; the box holds \"" + box.m_94155_() + "\"");
                } else {
                    System.out.println("no text box has the focus; click one first");
                }
            } else {
                System.out.println("unknown input: show | click X Y | type TEXT | /command");
            }
        }
        // Separates a halt from plain end of input, which ends silently.
        if (server.isHalted()) {
            System.out.println("the server halted");
        }
    }
}
