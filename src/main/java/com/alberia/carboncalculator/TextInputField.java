/*
 * Adds an input mode to TextBox that the user cycles with action -7, drawn as an indicator while
 * the field is focused. Before any other key reaches the base class, the mode is written into
 * style as flag 0x100, 0x200 or 2. The saved style is put back afterwards.
 */
package com.alberia.carboncalculator;

import com.lantevio.sajelet.Sajelet;

import unnamed.InputIndicator;
import unnamed.PaintContext;
import unnamed.TextBox;

public final class TextInputField extends TextBox {
	// 1 = "ABC", 2 = "abc", 3 = "123"
	private int inputMode = 2;
	
	public TextInputField(String label, String value, int maxLength, int x, int y, int width, int height, int font, int style) {
		super(label, value, maxLength, x, y, width, height, font, style);
	}

	/**
	 * Fields configured with any of these flags skip the mode handling entirely and show no
	 * indicator.
	 */
	private boolean isSpecialMode() {
		if ((style & 2) != 0) {
			return true;
		}
		if ((style & 0x200) != 0) {
			return true;
		}
		if ((style & 0x100) != 0) {
			return true;
		}
		return false;
	}
	
	public final void paint(PaintContext g) {
		super.paint(g);
		if (focused && (style &
			0xb05)
			!= 0 && !isSpecialMode())
		{
			String inputModeText = "";
			switch (inputMode) {
			case 1:
				inputModeText = "ABC";
				break;
			case 2:
				inputModeText = "abc";
				break;
			case 3:
				inputModeText = "123";
				break;
			}
			InputIndicator.drawInputIndicator(g, null, inputModeText);
		}
	}

	public final void keyPressed(int command, int keyCode) {
		if (!focused) {
			super.keyPressed(command, keyCode);
			return;
		}
		if (isSpecialMode()) {
			super.keyPressed(command, keyCode);
			return;
		}
		// this key cycles the input mode
		if (command == -7) {
			// For these styles the mode cycles ABC, abc, 123 and back to ABC. The key still
			// reaches the base class, and the screen repaints so the indicator updates.
			if ((style & 0x805) != 0) {
				switch (inputMode) {
				case 1:
					inputMode = 2;
					break;
				case 2:
					inputMode = 3;
					break;
				case 3:
					inputMode = 1;
					break;
				}
			} else if ((style & 0x100) != 0) {
				switch (inputMode) {
				case 1:
					inputMode = 3;
					break;
				case 2:
					inputMode = 3;
					break;
				case 3:
					inputMode = 1;
					break;
				}
			} else if ((style & 0x200) != 0) {
				switch (inputMode) {
				case 1:
					inputMode = 3;
					break;
				case 2:
					inputMode = 3;
					break;
				case 3:
					inputMode = 2;
					break;
				}
			}
			super.keyPressed(command, keyCode);
			Sajelet.getInstance().invalidateScreen();
			return;
		}
		// apply the flag for the current input mode only while the base class handles the key
		int oldFlags = style;
		style &= ~0x200;
		style &= ~0x100;
		style &= ~2;
		switch (inputMode) {
		case 1:
			style |= 0x100;
			break;
		case 2:
			style |= 0x200;
			break;
		case 3:
			style |= 2;
			break;
		}
		super.keyPressed(command, keyCode);
		style = oldFlags;
	}
}
