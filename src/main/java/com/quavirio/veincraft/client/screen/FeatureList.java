package com.quavirio.veincraft.client.screen;

import com.quavirio.veincraft.client.VeinCraftSession;
import com.quavirio.veincraft.core.FeatureCatalogue;
import com.quavirio.veincraft.core.FeatureView;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.network.chat.Component;

/**
 * A scrolling list with one row per placed feature; clicking a row
 * opens it.
 */
public final class FeatureList extends ObjectSelectionList<FeatureList.Entry> {

	/**
	 * This height fits two text lines, the name at top plus 1 and the summary at top plus 12.
	 */
	static final int ROW_HEIGHT = 24;

	private final VeinCraftSession session;
	private final Consumer<FeatureCatalogue.Row> onOpen;

	public FeatureList(Minecraft minecraft, VeinCraftSession session, int width, int height,
			int top, int bottom, Consumer<FeatureCatalogue.Row> onOpen) {
		super(minecraft, width, height, top, bottom, ROW_HEIGHT);
		this.session = session;
		this.onOpen = onOpen;
	}

	/**
	 * Rebuild from the given rows. Scroll is kept where the new list
	 * is long enough to have it.
	 */
	public void show(List<FeatureCatalogue.Row> rows) {
		// Scroll is read before clearing. The new maximum is known only once the new rows are
		// added, so the clamp comes last.
		double scroll = this.m_93517_();
		this.m_93516_();
		rows.forEach(row -> this.m_7085_(new Entry(row)));
		this.m_93410_(Math.min(scroll, this.m_93518_()));
	}

	@Override
	public int m_5759_() {
		// Rows are at most 300 wide and at least 20 narrower than the list.
		return Math.min(this.f_93388_ - 20, 300);
	}

	@Override
	protected int m_5756_() {
		// The scrollbar sits 4 pixels right of the row's right edge.
		return this.m_5747_() + this.m_5759_() + 4;
	}

	public final class Entry extends ObjectSelectionList.Entry<Entry> {

		private final FeatureCatalogue.Row row;

		Entry(FeatureCatalogue.Row row) {
			this.row = row;
		}

		public FeatureCatalogue.Row row() {
			return row;
		}

		@Override
		public void m_6311_(GuiGraphics graphics, int index, int top, int left, int rowWidth, int rowHeight,
				int mouseX, int mouseY, boolean hovered, float partialTick) {
			// edited rows are drawn in green
			boolean edited = session.isEdited(row);
			FeatureView view = session.view(row);

			// name on top, marked when its configured entry is shared;
			// the summary below, in red when the feature is disabled
			String name = row.shortName();
			if (row.isShared()) {
				name += " *";
			}
			graphics.m_280488_(FeatureList.this.f_93386_.f_91062_, name, left + 2, top + 1,
					edited ? 0x55FF55 : 0xFFFFFF);

			String summary = view.summary();
			graphics.m_280488_(FeatureList.this.f_93386_.f_91062_, summary, left + 2, top + 12,
					view.enabled() ? 0xA0A0A0 : 0xFF7777);

			// the dimension is right-aligned on the name line
			String dimension = session.levels().dimensionName(row.placedId());
			int width = FeatureList.this.f_93386_.f_91062_.m_92895_(dimension);
			graphics.m_280488_(FeatureList.this.f_93386_.f_91062_, dimension,
					left + rowWidth - width - 6, top + 1, 0x707070);
		}

		@Override
		public boolean m_6375_(double mouseX, double mouseY, int button) {
			// Only the left button opens a row, and other buttons pass through unhandled.
			if (button != 0) {
				return false;
			}
			// The row is selected before it is opened, so the list shows it as chosen.
			FeatureList.this.m_6987_(this);
			onOpen.accept(row);
			return true;
		}

		@Override
		public Component m_142172_() {
			// Narration reads the name and summary together.
			return Component.m_237113_(row.shortName() + ", " + session.view(row).summary())
					.m_130940_(ChatFormatting.RESET);
		}
	}
}
