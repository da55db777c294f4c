/*
 * Lists catalogue features for world creation: the first build tries once to create a session from
 * the parent creation screen, and if that throws, only a back button and the failure text are
 * shown. Otherwise the list holds the catalogue rows filtered by the current tier and search text,
 * and refresh re-applies that filter whenever either changes, edits are reset or the screen is
 * reopened. Rows open a per-feature edit screen, the presets button opens PresetScreen with this
 * screen as parent, and closing installs the pack and returns to the parent only when no reload
 * was started.
 */
package com.quavirio.veincraft.client.screen;

import com.quavirio.veincraft.client.PackInstall;
import com.quavirio.veincraft.client.VeinCraftSession;
import com.quavirio.veincraft.core.FeatureCatalogue;
import com.mojang.logging.LogUtils;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;

/**
 * The searchable feature list, opened from the world-creation screen.
 *
 * <p>Rows come from the live {@link FeatureCatalogue}, filtered by tier and search text.
 * Opening a row leads to its detail screen; the bottom row offers reset, presets and
 * done.</p>
 */
public final class VeinCraftScreen extends Screen
{

   private static final Logger LOGGER = LogUtils.getLogger();

   private static final Component TITLE = Component.m_237115_("screen.veincraft.title");

   /** First row and bottom clearance of the list. */
   private static final int LIST_TOP = 52;
   private static final int LIST_BOTTOM_MARGIN = 62;

   /**
    * Both the source the session is read from and the screen returned to on close.
    */
   private final CreateWorldScreen parent;

   private VeinCraftSession session;
   /**
    * Non-null only after session creation threw; it stops later builds from retrying and supplies
    * the text shown in the failure view.
    */
   private String failure;

   /**
    * Kept in fields so a rebuild restores the chosen tier and the search text.
    */
   private FeatureCatalogue.Tier tier = FeatureCatalogue.Tier.ORES;
   private String search = "";

   private EditBox searchBox;
   private FeatureList list;

   public VeinCraftScreen(CreateWorldScreen parent)
   {
      super(TITLE);
      this.parent = parent;
   }

   @Override
   protected void m_7856_()
   {
      if (this.session == null && this.failure == null) {
         try {
            this.session = VeinCraftSession.of(this.parent);
         } catch (RuntimeException failure) {
            LOGGER.error("{} could not read the worldgen registries", VeinCraftSession.MARK, failure);
            // String.valueOf gives the exception's class name followed by its message, if any.
            this.failure = String.valueOf(failure);
         }
      }
      if (this.session == null) {
         // Without a session only a way back is offered.
         this.m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> this.m_7379_())
                 .m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 32, 200, 20).m_253136_());
         // Returning here leaves list and searchBox null, which is why refresh and the box update
         // check them.
         return;
      }

      this.list = new FeatureList(this.f_96541_, this.session, this.f_96543_, this.f_96544_,
              LIST_TOP, this.f_96544_ - LIST_BOTTOM_MARGIN, this::open);
      this.m_142416_(this.list);

      this.searchBox = new EditBox(this.f_96547_, this.f_96543_ / 2 - 152, 26, 196, 20,
              Component.m_237115_("screen.veincraft.search"));
      this.searchBox.m_257771_(Component.m_237115_("screen.veincraft.search"));
      // The search text is limited to 64 characters.
      this.searchBox.m_94199_(64);
      this.searchBox.m_94144_(this.search);
      // Every keystroke stores the text and refilters the list at once.
      this.searchBox.m_94151_(text -> {
         this.search = text;
         this.refresh();
      });
      this.m_142416_(this.searchBox);

      // The cycle button steps through every tier, starting from the current one, and its label
      // shows how many catalogue rows each tier has.
      this.m_142416_(CycleButton.m_168894_(this::tierLabel)
              .m_168961_(FeatureCatalogue.Tier.values())
              .m_168948_(this.tier)
              .m_168929_()
              .m_168936_(this.f_96543_ / 2 + 48, 26, 104, 20,
                      Component.m_237115_("screen.veincraft.tier"),
                      (button, value) -> {
                         this.tier = value;
                         this.refresh();
                      }));

      this.m_142416_(Button.m_253074_(Component.m_237115_("screen.veincraft.reset_all"), button -> {
         // The count is read before resetting so the log can say how many rows went back to
         // vanilla.
         int was = VeinCraftSession.settings().size();
         VeinCraftSession.settings().resetAll();
         LOGGER.info("{} all edits reset ({} row(s) back to vanilla)", VeinCraftSession.MARK, was);
         this.refresh();
      }).m_252987_(this.f_96543_ / 2 - 154, this.f_96544_ - 32, 100, 20).m_253136_());

      this.m_142416_(Button.m_253074_(Component.m_237115_("screen.veincraft.presets"),
              button -> this.f_96541_.m_91152_(new PresetScreen(this, this.session)))
              .m_252987_(this.f_96543_ / 2 - 50, this.f_96544_ - 32, 100, 20).m_253136_());

      this.m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> this.m_7379_())
              .m_252987_(this.f_96543_ / 2 + 54, this.f_96544_ - 32, 100, 20).m_253136_());

      this.refresh();
      this.m_264313_(this.searchBox);
   }

   private Component tierLabel(FeatureCatalogue.Tier value)
   {
      // The key comes from the tier name lower-cased with Locale.ROOT, so ORES gives
      // screen.veincraft.tier.ores; the count is 0 when there is no session.
      return Component.m_237110_("screen.veincraft.tier." + value.name().toLowerCase(Locale.ROOT),
              this.session == null ? 0 : this.session.catalogue().count(value));
   }

   private void refresh()
   {
      if (this.list != null && this.session != null) {
         this.list.show(this.session.catalogue().filter(this.tier, this.search));
      }
   }

   private void open(FeatureCatalogue.Row row)
   {
      this.f_96541_.m_91152_(new FeatureEditScreen(this, this.session, row));
   }

   @Override
   public void m_86600_()
   {
      if (this.searchBox != null) {
         this.searchBox.m_94120_();
      }
   }

   @Override
   public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
   {
      this.m_280273_(graphics);
      graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFFFFFF);

      if (this.session == null) {
         graphics.m_280653_(this.f_96547_,
                 Component.m_237115_("screen.veincraft.failed").m_130940_(ChatFormatting.RED),
                 this.f_96543_ / 2, 60, 0xFFFFFF);
         graphics.m_280137_(this.f_96547_, String.valueOf(this.failure), this.f_96543_ / 2, 76, 0xFF5555);
         super.m_88315_(graphics, mouseX, mouseY, partialTick);
         return;
      }

      super.m_88315_(graphics, mouseX, mouseY, partialTick);

      int shown = this.list == null ? 0 : this.list.m_6702_().size();
      int edited = VeinCraftSession.settings().size();
      // Shows the visible row count, the tier's full count and the edit count, in green once any
      // edit exists.
      graphics.m_280653_(this.f_96547_,
              Component.m_237110_("screen.veincraft.status", shown, this.session.catalogue().count(this.tier), edited),
              this.f_96543_ / 2, this.f_96544_ - 56, edited > 0 ? 0x55FF55 : 0xA0A0A0);

      // Once anything is edited, show the experimental warning.
      if (edited > 0) {
         graphics.m_280653_(this.f_96547_,
                 Component.m_237115_("screen.veincraft.experimental").m_130940_(ChatFormatting.YELLOW),
                 this.f_96543_ / 2, this.f_96544_ - 44, 0xFFFFFF);
      }
   }

   @Override
   public void m_7379_()
   {
      // Installing the pack may start a reload; in that case the screen is not switched here.
      if (this.session != null && PackInstall.install(this.parent, this.session).reloading()) {
         return;
      }
      this.f_96541_.m_91152_(this.parent);
   }

   /** Shows this screen again and refreshes the list, e.g. when returning from presets. */
   void reopen()
   {
      this.f_96541_.m_91152_(this);
      this.refresh();
   }
}
