/*
 * Browses presets: the first build with a session turns every built-in recipe into a preview, and
 * later builds reuse those previews. The list shows a header, then the built-ins, then a second
 * header and the saved entries read from the store in the config directory. Save, load and delete
 * change either the store or the session's shared settings and record an outcome message, then
 * call refresh, which rereads the store, rebuilds the list keeping the previous selection and
 * re-checks which buttons are active. Closing hands control back to the parent screen through its
 * reopen method.
 */
package com.quavirio.veincraft.client.screen;

import com.quavirio.veincraft.client.VeinCraftSession;
import com.quavirio.veincraft.core.PresetLibrary;
import com.quavirio.veincraft.core.PresetPreview;
import com.quavirio.veincraft.core.PresetRecipe;
import com.quavirio.veincraft.core.PresetStore;
import com.quavirio.veincraft.core.VeinSettings;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * The preset browser. Lists the built-in presets, materialised against the current
 * session, followed by the presets saved in the config directory. A selected preset can
 * be loaded, replacing the current settings; saved presets can be deleted; the current
 * settings can be saved under the name in the name box.
 */
public final class PresetScreen extends Screen
{

   private static final Logger LOGGER = LogUtils.getLogger();

   /** First list row, below the name box and buttons. */
   private static final int LIST_TOP = 52;

   /** Stops above the status lines and the button row. */
   private static final int LIST_BOTTOM_MARGIN = 92;

   /** Most wrapped lines of the status text drawn below the list. */
   private static final int TEXT_LINES = 5;

   /**
    * Each row holds two text lines: the name at top + 1 and the detail at top + 11.
    */
   private static final int ROW_HEIGHT = 22;

   /**
    * Packed RGB colours: OK for a successful outcome, BAD for failures and unreadable saved rows,
    * DIM for secondary lines, HEADER for section headers.
    */
   private static final int OK = 0x55FF55;
   private static final int BAD = 0xFF5555;
   private static final int DIM = 0xA0A0A0;
   private static final int HEADER = 0xFFFF55;

   /** Where the saved files for this screen live. */
   private static Path presetDirectory()
   {
      // Resolves to veincraft/presets under the FML config directory; the constructor binds the
      // store to it once per screen instance.
      return FMLPaths.CONFIGDIR.get().resolve("veincraft").resolve("presets");
   }

   private final VeinCraftScreen parent;
   private final VeinCraftSession session;
   private final PresetStore store;

   /**
    * Filled only on a build that has a session while the list is still empty, and kept across
    * later rebuilds so the built-ins are not materialised again.
    */
   private final List<PresetPreview> builtIns = new ArrayList<>();

   private EditBox nameBox;
   private PresetList list;
   private Button saveButton;
   private Button loadButton;
   private Button deleteButton;

   /** The last action's outcome; green when it succeeded. */
   private String message;
   private boolean messageIsGood;

   public PresetScreen(VeinCraftScreen parent, VeinCraftSession session)
   {
      super(Component.m_237115_("screen.veincraft.presets.title"));
      this.parent = parent;
      this.session = session;
      this.store = PresetStore.in(presetDirectory());
   }

   @Override
   protected void m_7856_()
   {
      // With no session the built-in section stays empty, and the header summary falls back to an
      // empty string in show.
      if (builtIns.isEmpty() && this.session != null) {
         long startedAt = System.nanoTime();
         for (PresetRecipe recipe : PresetLibrary.all()) {
            this.builtIns.add(PresetPreview.of(recipe,
                    this.session.catalogue(),
                    this.session.snapshot().placedFeatures(),
                    this.session.snapshot().configuredFeatures(),
                    this.session.classifier(),
                    this.session.levelFor()));
         }
         // Built-ins are materialised once per screen instance; log how long it took.
         LOGGER.info("{} {} built-in presets materialised in {} ms; {}",
                 VeinCraftSession.M10_MARK,
                 this.builtIns.size(),
                 (System.nanoTime() - startedAt) / 1_000_000L,
                 this.session.classifier().summary());
      }

      // The list is recreated on every build and stays empty until refresh fills it; with a height
      // of 240 it spans y 52 to 148.
      this.list = new PresetList(this.f_96541_, this.f_96543_, this.f_96544_,
              LIST_TOP, this.f_96544_ - LIST_BOTTOM_MARGIN);
      this.m_142416_(this.list);

      // The name box is replaced on each build, so its text is carried over from the old box; the
      // first build starts with an empty name.
      String previous = this.nameBox == null ? "" : this.nameBox.m_94155_();
      this.nameBox = new EditBox(this.f_96547_, this.f_96543_ / 2 - 152, 26, 196, 20,
              Component.m_237115_("screen.veincraft.presets.name"));
      this.nameBox.m_257771_(Component.m_237115_("screen.veincraft.presets.name"));
      this.nameBox.m_94199_(PresetStore.MAX_NAME_LENGTH);
      this.nameBox.m_94144_(previous);
      // Every edit re-validates the name, so the save button follows whether the current text
      // would be accepted.
      this.nameBox.m_94151_(text -> this.updateButtons());
      this.m_142416_(this.nameBox);

      // Save sits right of the name box; the bottom row places load, delete and done at x offsets
      // -154, -50 and +54 from the centre, each 100 wide.
      this.saveButton = this.m_142416_(Button.m_253074_(Component.m_237115_("screen.veincraft.presets.save"),
              button -> this.save()).m_252987_(this.f_96543_ / 2 + 48, 26, 104, 20).m_253136_());

      this.loadButton = this.m_142416_(Button.m_253074_(Component.m_237115_("screen.veincraft.presets.load"),
              button -> this.load()).m_252987_(this.f_96543_ / 2 - 154, this.f_96544_ - 32, 100, 20).m_253136_());

      this.deleteButton = this.m_142416_(Button.m_253074_(Component.m_237115_("screen.veincraft.presets.delete"),
              button -> this.delete()).m_252987_(this.f_96543_ / 2 - 50, this.f_96544_ - 32, 100, 20).m_253136_());

      // Done goes through m_7379_, which hands control to the parent's reopen rather than closing
      // straight to the previous screen.
      this.m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> this.m_7379_())
              .m_252987_(this.f_96543_ / 2 + 54, this.f_96544_ - 32, 100, 20).m_253136_());

      // Must come after the buttons exist, because updateButtons sets their active flags directly.
      this.refresh();
      this.m_264313_(this.nameBox);
   }

   // ---------------------------------------------------------------------------------
   // Actions

   private void save()
   {
      // The name is trimmed before validation, and validateName returns null when the name is
      // acceptable, otherwise the problem text shown as a failure.
      String name = this.nameBox.m_94155_().trim();
      String problem = PresetStore.validateName(name);
      if (problem != null) {
         this.fail(problem);
         return;
      }

      VeinSettings settings = VeinCraftSession.settings();
      try {
         Path file = this.store.save(name, settings);
         // The built-in note is appended when a built-in row is still selected while saving, which
         // is the case after clicking a built-in and keeping its prefilled name.
         this.succeed(Component.m_237110_("screen.veincraft.presets.saved", name, settings.size()).getString()
                 + (this.isForkingABuiltIn()
                 ? " " + Component.m_237115_("screen.veincraft.presets.builtin_note").getString() : ""));
         LOGGER.info("{} saved preset \"{}\" ({} edits) to {}", VeinCraftSession.M8_MARK, name, settings.size(), file);
      } catch (IOException | RuntimeException failure) {
         this.fail(readable(failure));
         LOGGER.warn("{} could not save preset \"{}\"", VeinCraftSession.M8_MARK, name, failure);
      }
      // Runs after success and failure alike, so the saved section always matches what the store
      // now lists.
      this.refresh();
   }

   /**
    * A header row has neither a preview nor a saved entry, so neither branch runs and only the
    * refresh happens.
    */
   private void load()
   {
      // The arrow keys can select a header, which has nothing to load.
      PresetList.Row selected = this.list == null ? null : this.list.m_93511_();
      if (selected == null) {
         return;
      }
      if (selected.preview != null) {
         this.loadBuiltIn(selected.preview);
      } else if (selected.saved != null) {
         this.loadSaved(selected.saved.name());
      }
      this.refresh();
   }

   private void loadBuiltIn(PresetPreview preview)
   {
      // The count is taken before replacing so the message can choose between the loaded and
      // replaced keys; with 3 rows already present, the replaced text gets the new count and 3.
      int was = VeinCraftSession.settings().size();
      VeinCraftSession.settings().replaceWith(preview.settings());
      String name = Component.m_237115_(preview.recipe().nameKey()).getString();

      this.succeed(Component.m_237110_(was > 0
              ? "screen.veincraft.presets.replaced" : "screen.veincraft.presets.loaded",
              name, VeinCraftSession.settings().size(), was).getString());
      LOGGER.info("{} applied built-in preset \"{}\": {} row(s) replacing {}; {}",
              VeinCraftSession.M10_MARK, preview.recipe().id(), VeinCraftSession.settings().size(), was,
              String.join(" ", preview.lines()));
      // Log every value the preset had to clamp.
      preview.result().clamped().forEach(line -> LOGGER.info("{} clamp: {}", VeinCraftSession.M10_MARK, line));
   }

   private void loadSaved(String name)
   {
      try {
         // Loading comes before the count and the replacement, so a failed read throws before the
         // current settings are touched.
         VeinSettings loaded = this.store.load(name);
         int was = VeinCraftSession.settings().size();
         VeinCraftSession.settings().replaceWith(loaded);
         this.succeed(Component.m_237110_(was > 0
                 ? "screen.veincraft.presets.replaced" : "screen.veincraft.presets.loaded",
                 name, loaded.size(), was).getString());
         LOGGER.info("{} loaded preset \"{}\": {} edits now apply", VeinCraftSession.M8_MARK, name, loaded.size());
      } catch (IOException | RuntimeException failure) {
         this.fail(readable(failure));
         LOGGER.warn("{} could not load preset \"{}\"", VeinCraftSession.M8_MARK, name, failure);
      }
   }

   private void delete()
   {
      PresetList.Row selected = this.list == null ? null : this.list.m_93511_();
      // A header, which the arrow keys can select, has nothing to delete.
      if (selected == null || selected.header != null) {
         return;
      }
      if (selected.preview != null) {
         this.fail(Component.m_237115_("screen.veincraft.presets.builtin_undeletable").getString());
         return;
      }
      // Headers and built-ins returned above, so saved is non-null here.
      String name = selected.saved.name();
      try {
         // When delete returns false no message is set, but the list is still refreshed.
         if (this.store.delete(name)) {
            this.succeed(Component.m_237110_("screen.veincraft.presets.deleted", name).getString());
            LOGGER.info("{} deleted preset \"{}\"", VeinCraftSession.M8_MARK, name);
         }
      } catch (IOException | RuntimeException failure) {
         this.fail(readable(failure));
         LOGGER.warn("{} could not delete preset \"{}\"", VeinCraftSession.M8_MARK, name, failure);
      }
      this.refresh();
   }

   private void refresh()
   {
      List<PresetStore.Entry> entries;
      try {
         entries = this.store.entries();
      } catch (IOException | RuntimeException failure) {
         // A failing store read still shows both headers with an empty saved section, plus the
         // failure text.
         entries = List.of();
         this.fail(readable(failure));
      }
      this.list.show(this.builtIns, entries);
      this.updateButtons();
   }

   private void updateButtons()
   {
      PresetList.Row selected = this.list == null ? null : this.list.m_93511_();
      // Load and delete are enabled for any selected row; the actions themselves ignore headers
      // and refuse to delete built-ins.
      this.loadButton.f_93623_ = selected != null;
      this.deleteButton.f_93623_ = selected != null;
      this.saveButton.f_93623_ = PresetStore.validateName(this.nameBox.m_94155_().trim()) == null;
   }

   private void succeed(String text)
   {
      this.message = text;
      this.messageIsGood = true;
   }

   private void fail(String text)
   {
      this.message = text;
      this.messageIsGood = false;
   }

   private boolean isForkingABuiltIn()
   {
      PresetList.Row selected = this.list == null ? null : this.list.m_93511_();
      return selected != null && selected.preview != null;
   }

   private static String readable(Throwable failure)
   {
      String text = failure.getMessage();
      // Falls back to the exception's simple class name when its message is null or blank, so an
      // exception thrown without a message is shown by its type name.
      return text == null || text.isBlank() ? failure.getClass().getSimpleName() : text;
   }

   // ---------------------------------------------------------------------------------
   // Rendering

   @Override
   public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
   {
      // The background is drawn first so the widgets and list drawn by super appear over it.
      this.m_280273_(graphics);
      super.m_88315_(graphics, mouseX, mouseY, partialTick);

      graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFFFFFF);

      // Below the list: the last action's message if there is one, otherwise the
      // selected built-in's description and lines, otherwise a hint.
      List<String> text = new ArrayList<>();
      PresetList.Row selected = this.list == null ? null : this.list.m_93511_();
      if (this.message != null) {
         text.add(this.message);
      } else if (selected != null && selected.preview != null) {
         text.add(Component.m_237115_(selected.preview.recipe().descriptionKey()).getString());
         text.addAll(selected.preview.lines());
      } else {
         text.add(Component.m_237110_("screen.veincraft.presets.hint", VeinCraftSession.settings().size()).getString());
      }

      // Only the first drawn line uses the message colour; every later line switches to DIM.
      int colour = this.message == null ? DIM : this.messageIsGood ? OK : BAD;
      // Starts at height - 88 and advances 10 px per line, so five lines end above the bottom
      // button row at height - 32.
      int y = this.f_96544_ - 88;
      int drawn = 0;
      for (String line : text) {
         // Each string is wrapped to the screen width minus 12, so one long message can use
         // several of the TEXT_LINES slots.
         for (FormattedCharSequence wrapped : this.f_96547_.m_92923_(Component.m_237113_(line), this.f_96543_ - 12)) {
            // Counts wrapped lines across all strings and returns once five are drawn; returning
            // is safe because nothing else is drawn after this loop.
            if (drawn++ >= TEXT_LINES) {
               return;
            }
            graphics.m_280364_(this.f_96547_, wrapped, this.f_96543_ / 2, y, colour);
            y += 10;
            colour = DIM;
         }
      }
   }

   @Override
   public void m_86600_()
   {
      // Null check for calls that arrive before the first build has created the box.
      if (this.nameBox != null) {
         this.nameBox.m_94120_();
      }
   }

   @Override
   public void m_7379_()
   {
      // Reopening refreshes the parent's list, so settings loaded here show up in its counts at
      // once.
      this.parent.reopen();
   }

   // ---------------------------------------------------------------------------------

   private final class PresetList extends ObjectSelectionList<PresetList.Row>
   {
      PresetList(Minecraft client, int width, int height, int top, int bottom)
      {
         super(client, width, height, top, bottom, ROW_HEIGHT);
      }

      void show(List<PresetPreview> presets, List<PresetStore.Entry> saved)
      {
         // The selection is saved before clearing because the rows are rebuilt as new objects; a
         // match is then restored by recipe id or saved name, while a selected header is not
         // restored.
         Row was = this.m_93511_();
         this.m_93516_();
         this.m_6987_(null);

         // The built-in header includes the classifier summary when a session exists.
         this.m_7085_(new Row(Component.m_237110_("screen.veincraft.presets.builtin_header",
                 PresetScreen.this.session == null ? "" : PresetScreen.this.session.classifier().summary()).getString()));
         for (PresetPreview preview : presets) {
            Row row = new Row(preview);
            this.m_7085_(row);
            if (was != null && was.preview != null && was.preview.recipe().id().equals(preview.recipe().id())) {
               this.m_6987_(row);
            }
         }

         this.m_7085_(new Row(Component.m_237110_("screen.veincraft.presets.saved_header", saved.size()).getString()));
         for (PresetStore.Entry entry : saved) {
            Row row = new Row(entry);
            this.m_7085_(row);
            if (was != null && was.saved != null && was.saved.name().equals(entry.name())) {
               this.m_6987_(row);
            }
         }
      }

      @Override
      public int m_5759_()
      {
         // Rows are the list width minus 20, capped at 300; a width of 854 gives 300 and a width
         // of 250 gives 230.
         return Math.min(this.f_93388_ - 20, 300);
      }

      @Override
      protected int m_5756_()
      {
         // Returns a position 4 px past the right edge of the rows, m_5747_ plus the row width.
         return this.m_5747_() + this.m_5759_() + 4;
      }

      final class Row extends ObjectSelectionList.Entry<Row>
      {
         /**
          * Each constructor sets exactly one of preview, saved and header, and the row's kind is
          * decided by which one is non-null.
          */
         private final PresetPreview preview;
         private final PresetStore.Entry saved;
         private final String header;

         /** A built-in preset row. */
         Row(PresetPreview preview)
         {
            this(preview, null, null);
         }

         /** A saved preset row. */
         Row(PresetStore.Entry saved)
         {
            this(null, saved, null);
         }

         /** A section header. */
         Row(String header)
         {
            this(null, null, header);
         }

         private Row(PresetPreview preview, PresetStore.Entry saved,
                     String header)
         {
            this.preview = preview;
            this.saved = saved;
            this.header = header;
         }

         @Override
         public void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                             int mouseX, int mouseY, boolean hovered, float partialTick)
         {
            Minecraft client = PresetScreen.this.f_96541_;
            if (this.header != null) {
               // The header text is fitted to the row width minus 4 before drawing.
               graphics.m_280488_(client.f_91062_,
                       client.f_91062_.m_92834_(this.header, width - 4),
                       left + 2, top + 6, HEADER);
               return;
            }

            String name = this.preview != null
                    ? Component.m_237115_(this.preview.recipe().nameKey()).getString()
                    : this.saved.name();
            // Built-ins always count as readable; a saved entry the store could not read draws its
            // name in red and its problem as the detail.
            boolean readable = this.preview != null || this.saved.readable();
            graphics.m_280488_(client.f_91062_, name, left + 2, top + 1,
                    readable ? 0xFFFFFF : BAD);

            String detail;
            if (this.preview != null) {
               detail = this.preview.rowLine();
            } else if (this.saved.readable()) {
               detail = Component.m_237110_("screen.veincraft.presets.edits", this.saved.edits()).getString();
            } else {
               detail = this.saved.problem();
            }
            graphics.m_280488_(client.f_91062_,
                    client.f_91062_.m_92834_(detail, width - 8),
                    left + 2, top + 11, readable ? DIM : BAD);
         }

         @Override
         public boolean m_6375_(double mouseX, double mouseY, int button)
         {
            // Only button 0 on a non-header row selects; returning false leaves other clicks and
            // header clicks unhandled.
            if (button != 0 || this.header != null) {
               return false;
            }
            // Selecting a row prefills the name box with the row's name.
            PresetList.this.m_6987_(this);
            // A built-in prefills its localised name, so pressing save right after clicking it
            // stores a copy under that name.
            PresetScreen.this.nameBox.m_94144_(this.preview != null
                    ? Component.m_237115_(this.preview.recipe().nameKey()).getString()
                    : this.saved.name());
            // Clearing the message lets render show the selected built-in's description, and for
            // saved rows the hint; an unreadable saved row shows its problem in red instead.
            if (this.preview != null || this.saved.readable()) {
               PresetScreen.this.message = null;
            } else {
               PresetScreen.this.fail(this.saved.problem());
            }
            // The selection changed, so the load and delete active flags must be recomputed.
            PresetScreen.this.updateButtons();
            return true;
         }

         @Override
         public Component m_142172_()
         {
            if (this.header != null) {
               // Header and row names are returned as plain literal text with formatting reset.
               return Component.m_237113_(this.header).m_130940_(ChatFormatting.RESET);
            }
            return Component.m_237113_(this.preview != null
                    ? Component.m_237115_(this.preview.recipe().nameKey()).getString()
                    : this.saved.name()).m_130940_(ChatFormatting.RESET);
         }
      }
   }
}
