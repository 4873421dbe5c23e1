/*
 * Registers one row of a ScrollableForm layout. Each constructor takes the form's current content
 * height as topY, grows that height by an amount set by the kind number in key, and stores the
 * row's end in bottomY. The kind also decides which form index is set to the form's current item
 * count, and kind 4 builds its own TextInputField.
 */
package com.alberia.carboncalculator;

final class MenuEntry {
	String text = null;
	int topY, bottomY, key;
	TextInputField field = null;

	/**
	 * Kinds 1 and 2 can be added once per form. If the form already holds that index, the
	 * constructor returns at once: the form is untouched and this entry keeps key 0 and a zero
	 * span. Any other kind only records topY and key, and bottomY stays at 0.
	 */
	public MenuEntry(ScrollableForm scrollableForm, int keyIn) {
		if ((keyIn == 1 &&
			ScrollableForm.getPrevIndex(scrollableForm) != -1)
			|| (keyIn == 2 &&
				ScrollableForm.getNextIndex(scrollableForm) != -1))
		{
			return;
		}
		topY = ScrollableForm.getContentHeight(scrollableForm);
		key = keyIn;
		if (keyIn == 1) {
			// The current item count is the index this entry takes if it is appended next, so the
			// first such entry built becomes the selected one.
			if (ScrollableForm.getSelectedIndex(scrollableForm) == -1) {
				ScrollableForm.setSelectedIndex(scrollableForm, ScrollableForm.getItems(scrollableForm).size());
			}
			ScrollableForm.setPrevIndex(scrollableForm, ScrollableForm.getItems(scrollableForm).size());
			ScrollableForm.addContentHeight(scrollableForm, ScrollableForm.getArrowPad(scrollableForm));
			bottomY = topY + ScrollableForm.getArrowPad(scrollableForm);
		} else if (keyIn == 2) {
			if (ScrollableForm.getSelectedIndex(scrollableForm) == -1) {
				ScrollableForm.setSelectedIndex(scrollableForm, ScrollableForm.getItems(scrollableForm).size());
			}
			ScrollableForm.setNextIndex(scrollableForm, ScrollableForm.getItems(scrollableForm).size());
			ScrollableForm.addContentHeight(scrollableForm, ScrollableForm.getArrowPad(scrollableForm));
			bottomY = topY + ScrollableForm.getArrowPad(scrollableForm);
		}
	}
	
	public MenuEntry(ScrollableForm scrollableForm, String label, int howToActivate, String s) {
		// Uses a maximum length of 128 and input type 1.
		this(scrollableForm, label, howToActivate, s, 128, 1);
	}

	public MenuEntry(ScrollableForm scrollableForm, String label, int keyIn, String s,
		int len, int inputType)
	{
		// Only the first kind-5 entry registers. Later ones return with all fields at their
		// defaults.
		if (keyIn == 5 &&
			ScrollableForm.getClickedIndex(scrollableForm) != -1)
		{
			return;
		}
		topY = ScrollableForm.getContentHeight(scrollableForm);
		key = keyIn;
		if (s == null) {
			text = "";
		} else {
			text = s;
		}
		if (key == 3) {
			ScrollableForm.addContentHeight(scrollableForm, ScrollableForm.getLabelOffset(scrollableForm));
			bottomY = topY + ScrollableForm.getLabelOffset(scrollableForm);
		} else if (keyIn == 4) {
			// The field sits 8 pixels in, is 16 pixels narrower than the screen and is one line
			// plus 2 pixels tall. A null s gives empty text.
			int t = topY;
			int w = ScrollableForm.getScreenWidth(scrollableForm) - 16;
			int h = ScrollableForm.getLineHeight(scrollableForm) + 2;
			field = new TextInputField(label, s, len, 8, t, w, h, 0, inputType);
			field.setText(text);
			field.setFocusedColor(Colors.DARK_GRAY);
			field.setBackgroundColor(Colors.BRIGHT_GREEN);
			if (ScrollableForm.getSelectedIndex(scrollableForm) == -1) {
				ScrollableForm.setSelectedIndex(scrollableForm, ScrollableForm.getItems(scrollableForm).size());
				field.setFocused(true);
			} else {
				field.setFocused(false);
			}
			ScrollableForm.addContentHeight(scrollableForm, ScrollableForm.getTextOffset(scrollableForm));
			bottomY = topY + ScrollableForm.getTextOffset(scrollableForm);
		} else if (keyIn == 5) {
			ScrollableForm.setClickedIndex(scrollableForm, ScrollableForm.getItems(scrollableForm).size());
			ScrollableForm.addContentHeight(scrollableForm, ScrollableForm.getItemGap(scrollableForm));
			bottomY = topY + ScrollableForm.getItemGap(scrollableForm);
		} else {
			// For other kinds, topY and key are already set but the form's height is left
			// unchanged.
			throw new IllegalArgumentException("Unknown field type");
		}
	}
	
	public final String toString() {
		return " key: " + key + " yPos1: " + topY + " yPos2: " + bottomY
			+ "text: " + text + " textField: " + field;
		
	}
}
