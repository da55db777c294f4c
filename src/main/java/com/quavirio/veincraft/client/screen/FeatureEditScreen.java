/*
 * Builds the edit panel for one catalogue row: a column of controls, each paired with a label, for
 * the enabled toggle, the frequency, and optionally min/max Y and size/discard. Each edit box
 * sends its text through a Knob that validates it with EditValidation and, when accepted, writes a
 * changed PlacedEdit or ConfiguredEdit into the session settings at once. A refusal is kept on
 * that box's Field, and render shows the first one found in red. Labels are drawn at the same row
 * step as the controls, so each label added must be paired with exactly one control, in the same
 * order. Closing logs the resulting edits and hands control back to the parent list.
 */
package com.quavirio.veincraft.client.screen;

import com.quavirio.veincraft.client.VeinCraftSession;
import com.quavirio.veincraft.core.EditValidation;
import com.quavirio.veincraft.core.FeatureCatalogue;
import com.quavirio.veincraft.core.FeatureView;
import com.quavirio.veincraft.core.FrequencyModel;
import com.quavirio.veincraft.core.LevelHeight;
import com.quavirio.veincraft.core.VeinSettings;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;

/**
 * The edit panel for one row, opened over {@link VeinCraftScreen};
 * closing it returns to the list.
 *
 * <p>A row sharing its configured entry with other rows says how many
 * share it, since size and discard edits apply to all of them.
 */
public final class FeatureEditScreen extends Screen {

	/**
	 * Used only when the panel closes, to record the row's final state.
	 */
	private static final Logger LOGGER = LogUtils.getLogger();

	private static final int ROW_HEIGHT = 22;
	/**
	 * Labels start 150 pixels left of centre, and boxes start 12 right of it with width 138, so
	 * every row spans the same 300-pixel column.
	 */
	private static final int LABEL_X = -150;
	private static final int BOX_X = 12;
	private static final int BOX_WIDTH = 138;
	private static final int OK = 0xE0E0E0;
	/**
	 * Also used for the refusal message drawn near the bottom.
	 */
	private static final int BAD = 0xFF5555;

	private final VeinCraftScreen parent;
	private final VeinCraftSession session;
	private final FeatureCatalogue.Row row;
	/**
	 * Held in control order; render draws label i on row i, so its order must match the order the
	 * controls are created in.
	 */
	private final List<Component> labels = new ArrayList<>();
	/**
	 * One entry per edit box, not the toggle, in creation order, which decides which refusal
	 * problem() reports.
	 */
	private final List<Field> fields = new ArrayList<>();
	/**
	 * Saved so render can place the labels on the same rows as the controls built here.
	 */
	private int firstRowY;

	public FeatureEditScreen(VeinCraftScreen parent, VeinCraftSession session, FeatureCatalogue.Row row) {
		super(Component.m_237113_(row.shortName()));
		this.parent = parent;
		this.session = session;
		this.row = row;
	}

	@Override
	protected void m_7856_() {
		// Both lists are cleared first, so building the panel again does not double the labels or
		// the fields.
		labels.clear();
		fields.clear();
		FeatureView view = session.view(row);
		LevelHeight level = session.level(row.placedId());
		String dimension = session.levels().dimensionName(row.placedId());
		// The first row moves down 12 pixels for shared rows to leave room for the shared notice
		// drawn at y 52; for example, shared rows start at 76, then 98, then 120.
		int y = firstRowY = row.isShared() ? 64 + 12 : 64;
		int right = this.f_96543_ / 2;

		labels.add(Component.m_237115_("screen.veincraft.edit.enabled"));
		// Enabling stores null, which clears the override, and disabling stores FALSE, so only a
		// disabled state is kept as an edit.
		m_142416_(CycleButton.m_168916_(view.enabled()).m_168929_()
				.m_168936_(right + BOX_X, y, BOX_WIDTH, 20, Component.m_237115_("screen.veincraft.edit.enabled"),
						(button, value) -> editPlaced(edit -> edit.withEnabled(value ? null : Boolean.FALSE))));
		y += ROW_HEIGHT;

		labels.add(frequencyLabel(view));
		y = addBox(y, frequencyValue(view), text -> applyFrequency(view, text));

		// The Y and size pairs depend on the view, so the panel has between two and six rows.
		if (view.hasHeight()) {
			labels.add(Component.m_237115_("screen.veincraft.edit.min_y"));
			y = addBox(y, String.valueOf(view.minY()), text -> applyY(text, level, dimension, true));

			labels.add(Component.m_237115_("screen.veincraft.edit.max_y"));
			y = addBox(y, String.valueOf(view.maxY()), text -> applyY(text, level, dimension, false));
		}

		if (view.hasSize()) {
			labels.add(Component.m_237115_("screen.veincraft.edit.size"));
			y = addBox(y, String.valueOf(view.size()), this::applySize);

			labels.add(Component.m_237115_("screen.veincraft.edit.discard"));
			// The box starts empty when there is no discard value, rather than showing a number.
			y = addBox(y, view.discard() == null ? "" : probability(view.discard()), this::applyDiscard);
		}

		m_142416_(Button.m_253074_(Component.m_237115_("screen.veincraft.edit.reset"), button -> {
			VeinCraftSession.settings().resetPlaced(row.placedId());
			// A row with no configured entry has nothing configured to reset.
			if (row.configuredId() != null) {
				VeinCraftSession.settings().resetConfigured(row.configuredId());
			}
			m_232761_();
		}).m_252987_(this.f_96543_ / 2 - 154, this.f_96544_ - 32, 150, 20).m_253136_());
		// Done uses the same close path as leaving the screen any other way, so the log line and
		// the return to the list always happen.
		m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> m_7379_())
				.m_252987_(this.f_96543_ / 2 + 4, this.f_96544_ - 32, 150, 20).m_253136_());
	}

	/**
	 * Adds an edit box whose value is judged as the player types; a
	 * refused value turns the text red and its message is shown below.
	 */
	private int addBox(int y, String value, Knob knob) {
		EditBox box = new EditBox(this.f_96547_, this.f_96543_ / 2 + BOX_X, y, BOX_WIDTH, 20, Component.m_237119_());
		box.m_94199_(12);
		Field field = new Field();
		fields.add(field);
		// The starting text is set before the responder below is attached, so filling the box does
		// not count as an edit.
		box.m_94144_(value);
		// the value is judged and applied as it is entered
		box.m_94151_(text -> {
			// Every change is judged; accepted text is applied immediately and clears any earlier
			// refusal to null.
			field.problem = knob.apply(text);
			box.m_94202_(field.problem == null ? OK : BAD);
		});
		m_142416_(box);
		return y + ROW_HEIGHT;
	}

	/**
	 * Applies typed text, returning the refusal message, or null when
	 * the text was accepted.
	 */
	@FunctionalInterface
	private interface Knob {
		String apply(String text);
	}

	/**
	 * Returns the first refusal in box order, so only one message shows; with a bad min Y and a
	 * bad size, the min Y message wins.
	 */
	private String problem() {
		for (Field field : fields) {
			if (field.problem != null) {
				return field.problem;
			}
		}
		return null;
	}

	private Component frequencyLabel(FeatureView view) {
		return switch (view.frequencyKind()) {
			case COUNT -> view.countIsInt()
					? Component.m_237115_("screen.veincraft.edit.count")
					: Component.m_237110_("screen.veincraft.edit.scale", view.countShape());
			case RARITY -> Component.m_237115_("screen.veincraft.edit.chance");
			case NONE -> Component.m_237115_("screen.veincraft.edit.count_insert");
		};
	}

	private String frequencyValue(FeatureView view) {
		return switch (view.frequencyKind()) {
			// A non-integer count shows the stored scale factor, not the count itself.
			case COUNT -> view.countIsInt() ? String.valueOf(view.count()) : currentScale();
			case RARITY -> String.valueOf(view.chance());
			// A missing count is shown as 1.
			case NONE -> String.valueOf(view.count() == null ? 1 : view.count());
		};
	}

	/**
	 * Only a stored frequency in SCALE mode supplies a factor; any other case shows 1. A factor of
	 * 2.0 shows as 2.
	 */
	private String currentScale() {
		return VeinCraftSession.settings().placed(row.placedId())
				.map(VeinSettings.PlacedEdit::frequency)
				.filter(frequency -> frequency != null && frequency.mode() == VeinSettings.FrequencyMode.SCALE)
				.map(frequency -> trim(frequency.factor()))
				.orElse("1");
	}

	/**
	 * Chooses the validator from the same kind the label used: rarity goes to chance, a
	 * non-integer count goes to scale, and anything else goes to count. A null accepted value
	 * removes the frequency override.
	 */
	private String applyFrequency(FeatureView view, String text) {
		if (view.frequencyKind() == FrequencyModel.Kind.RARITY) {
			EditValidation.Result<Integer> result = EditValidation.chance(text);
			if (result.refused()) {
				return result.message();
			}
			editPlaced(edit -> edit.withFrequency(result.value() == null
					? null : VeinSettings.FrequencyEdit.chance(result.value())));
			return null;
		}
		if (view.frequencyKind() == FrequencyModel.Kind.COUNT && !view.countIsInt()) {
			EditValidation.Result<Double> result = EditValidation.scale(text);
			if (result.refused()) {
				return result.message();
			}
			editPlaced(edit -> edit.withFrequency(result.value() == null
					? null : VeinSettings.FrequencyEdit.scale(result.value())));
			return null;
		}
		EditValidation.Result<Integer> result = EditValidation.count(text);
		if (result.refused()) {
			return result.message();
		}
		editPlaced(edit -> edit.withFrequency(result.value() == null
				? null : VeinSettings.FrequencyEdit.count(result.value())));
		return null;
	}

	/**
	 * Each bound is checked against the level and dimension on its own, not against the other
	 * bound.
	 */
	private String applyY(String text, LevelHeight level, String dimension, boolean min) {
		EditValidation.Result<Integer> result = EditValidation.y(text, level, dimension);
		if (result.refused()) {
			return result.message();
		}
		editPlaced(edit -> min ? edit.withMinY(result.value()) : edit.withMaxY(result.value()));
		return null;
	}

	private String applySize(String text) {
		EditValidation.Result<Integer> result = EditValidation.size(text);
		if (result.refused()) {
			return result.message();
		}
		// When the row has no configured entry, editConfigured writes nothing, yet the text is
		// still accepted.
		editConfigured(edit -> edit.withSize(result.value()));
		return null;
	}

	private String applyDiscard(String text) {
		EditValidation.Result<Double> result = EditValidation.discard(text);
		if (result.refused()) {
			return result.message();
		}
		editConfigured(edit -> edit.withDiscard(result.value()));
		return null;
	}

	/**
	 * Read-modify-write: the stored edit, or an empty one, is changed and stored back, so fields
	 * the change leaves alone are kept.
	 */
	private void editPlaced(UnaryOperator<VeinSettings.PlacedEdit> change) {
		VeinSettings settings = VeinCraftSession.settings();
		settings.setPlaced(row.placedId(), change.apply(
				settings.placed(row.placedId()).orElseGet(VeinSettings.PlacedEdit::none)));
	}

	private void editConfigured(UnaryOperator<VeinSettings.ConfiguredEdit> change) {
		if (row.configuredId() == null) {
			return;
		}
		VeinSettings settings = VeinCraftSession.settings();
		settings.setConfigured(row.configuredId(), change.apply(
				settings.configured(row.configuredId()).orElseGet(VeinSettings.ConfiguredEdit::none)));
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		this.m_280273_(graphics);
		graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 12, 0xFFFFFF);

		FeatureView view = session.view(row);
		// A row with no feature type shows "?".
		String feature = row.featureType() == null ? "?" : shortName(row.featureType());
		String subtitle = feature + "  \u00b7  " + session.levels().dimensionName(row.placedId())
				+ (view.hasHeight() ? "  \u00b7  " + view.heightProvider() : "");
		graphics.m_280137_(this.f_96547_, subtitle, this.f_96543_ / 2, 26, 0x909090);
		// The summary turns green once the row has an edit.
		graphics.m_280137_(this.f_96547_, view.summary(), this.f_96543_ / 2, 38,
				session.isEdited(row) ? 0x55FF55 : 0xA0A0A0);
		if (row.isShared()) {
			graphics.m_280653_(this.f_96547_, Component.m_237110_(
					"screen.veincraft.edit.shared", shortName(row.configuredId()), row.sharedWith().size())
					.m_130940_(ChatFormatting.YELLOW), this.f_96543_ / 2, 52, 0xFFFFFF);
		}

		// The 6-pixel offset lowers each label into the middle of its 20-pixel control row.
		int y = firstRowY + 6;
		for (Component label : labels) {
			graphics.m_280430_(this.f_96547_, label, this.f_96543_ / 2 + LABEL_X, y, 0xC0C0C0);
			y += ROW_HEIGHT;
		}
		// The widgets are drawn after the labels, and the refusal message is drawn after the
		// widgets so it sits on top.
		super.m_88315_(graphics, mouseX, mouseY, partialTick);

		String problem = problem();
		if (problem != null) {
			// The message sits 14 pixels above the buttons, which start 32 from the bottom.
			graphics.m_280137_(this.f_96547_, problem, this.f_96543_ / 2, this.f_96544_ - 46, BAD);
		}
	}

	@Override
	public void m_86600_() {
		// Only edit boxes among the children get the per-tick call.
		for (GuiEventListener child : this.m_6702_()) {
			if (child instanceof EditBox box) {
				box.m_94120_();
			}
		}
	}

	@Override
	public void m_7379_() {
		FeatureView view = session.view(row);
		// placed and configured edits are logged separately
		LOGGER.info("{} {} is now {} | placed {} | configured {}",
				VeinCraftSession.MARK, row.placedId(), view.summary(),
				VeinCraftSession.settings().placed(row.placedId()).map(Object::toString).orElse("vanilla"),
				row.configuredId() == null ? "n/a"
						: VeinCraftSession.settings().configured(row.configuredId()).map(Object::toString).orElse("vanilla"));
		parent.reopen();
	}

	private static String shortName(String id) {
		// Only the minecraft: prefix is stripped; "minecraft:abc" becomes "abc", while other
		// namespaces and null come back unchanged.
		return id == null || !id.startsWith("minecraft:") ? id : id.substring("minecraft:".length());
	}

	private static String trim(double value) {
		// Infinities are excluded because casting them to long would print a clamped number; 2.0
		// gives "2" and 2.5 gives "2.5".
		return value == Math.rint(value) && !Double.isInfinite(value)
				? String.valueOf((long) value) : String.valueOf(value);
	}

	// no long tail of digits around a value the player set themselves
	private static String probability(double value) {
		// Narrowing to float makes 0.30000000000000004 print as "0.3", and a whole value such as
		// 1.0 prints as "1".
		float shown = (float) value;
		return shown == Math.rint(shown) ? String.valueOf((long) shown) : Float.toString(shown);
	}

	/**
	 * Holds a box's latest refusal; it is a mutable object so the box's responder lambda can
	 * update it.
	 */
	private static final class Field {
		private String problem;
	}
}
