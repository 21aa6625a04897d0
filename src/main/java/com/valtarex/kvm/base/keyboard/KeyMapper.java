/*
 * Turns AWT key events into two codes from two static tables that are filled when the class loads.
 * The tables are indexed by virtual key code, with right-hand keys stored RIGHT higher. Both
 * getters share lookup, which moves right-location events into that upper half. Entries that are
 * never set give 0.
 */
package com.valtarex.kvm.base.keyboard;

import java.awt.Component;
import java.awt.event.KeyEvent;

// Maps AWT key events to USB HID keyboard usage IDs and to PS/2 scan code set 1 make codes
public class KeyMapper {
	// Offset of the right-hand keys in the tables below
	private static final int RIGHT = 0x100;
	/**
	 * 512 entries each, with indexes 0 to 255 for normal keys and 256 to 511 for right-hand ones.
	 */
	private static final int[] usages = new int[2 * RIGHT];
	private static final int[] scanCodes = new int[2 * RIGHT];

	static {
		// AWT's VK_A to VK_Z and VK_0 to VK_9 equal the ASCII characters. Digits follow the
		// letters here, so '1' gets 0x1E and '0' gets 0x27.
		String keys = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
		for (int i = 0; i < keys.length(); i++)
			usages[keys.charAt(i)] = 0x04 + i;

		// Each row counts up from its first code, so 'Q' is 0x10 and 'W' is 0x11.
		String[] rows = { "1234567890", "QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM" };
		int[] firstCodes = { 0x02, 0x10, 0x1E, 0x2C };
		for (int row = 0; row < rows.length; row++)
			for (int i = 0; i < rows[row].length(); i++)
				scanCodes[rows[row].charAt(i)] = firstCodes[row] + i;

		for (int i = 0; i < 12; i++) {
			usages[KeyEvent.VK_F1 + i] = 0x3A + i;
			// F1 to F10 give 0x3B to 0x44. F11 (i = 10) gives 0x4D + 10 = 0x57 and F12 gives 0x58.
			scanCodes[KeyEvent.VK_F1 + i] = i < 10 ? 0x3B + i : 0x4D + i;
		}

		int[] keypadCodes = { 0x52, 0x4F, 0x50, 0x51, 0x4B, 0x4C, 0x4D, 0x47, 0x48, 0x49 };
		for (int i = 0; i < 10; i++) {
			// Keypad 0 gives 0x62, and 1 to 9 give 0x59 to 0x61.
			usages[KeyEvent.VK_NUMPAD0 + i] = i == 0 ? 0x62 : 0x58 + i;
			scanCodes[KeyEvent.VK_NUMPAD0 + i] = keypadCodes[i];
		}

		// Each row holds the key index, the usage ID and the scan code. The right-hand modifiers
		// use RIGHT + key, for example right Shift is 16 + 0x100 = 272.
		int[][] others = {
			{ KeyEvent.VK_ENTER, 0x28, 0x1C },
			{ KeyEvent.VK_ESCAPE, 0x29, 0x01 },
			{ KeyEvent.VK_BACK_SPACE, 0x2A, 0x0E },
			{ KeyEvent.VK_TAB, 0x2B, 0x0F },
			{ KeyEvent.VK_SPACE, 0x2C, 0x39 },
			{ KeyEvent.VK_MINUS, 0x2D, 0x0C },
			{ KeyEvent.VK_EQUALS, 0x2E, 0x0D },
			{ KeyEvent.VK_OPEN_BRACKET, 0x2F, 0x1A },
			{ KeyEvent.VK_CLOSE_BRACKET, 0x30, 0x1B },
			{ KeyEvent.VK_BACK_SLASH, 0x31, 0x2B },
			{ KeyEvent.VK_SEMICOLON, 0x33, 0x27 },
			{ KeyEvent.VK_QUOTE, 0x34, 0x28 },
			{ KeyEvent.VK_BACK_QUOTE, 0x35, 0x29 },
			{ KeyEvent.VK_COMMA, 0x36, 0x33 },
			{ KeyEvent.VK_PERIOD, 0x37, 0x34 },
			{ KeyEvent.VK_SLASH, 0x38, 0x35 },
			{ KeyEvent.VK_CAPS_LOCK, 0x39, 0x3A },
			{ KeyEvent.VK_INSERT, 0x49, 0xE052 },
			{ KeyEvent.VK_HOME, 0x4A, 0xE047 },
			{ KeyEvent.VK_PAGE_UP, 0x4B, 0xE049 },
			{ KeyEvent.VK_DELETE, 0x4C, 0xE053 },
			{ KeyEvent.VK_END, 0x4D, 0xE04F },
			{ KeyEvent.VK_PAGE_DOWN, 0x4E, 0xE051 },
			{ KeyEvent.VK_RIGHT, 0x4F, 0xE04D },
			{ KeyEvent.VK_LEFT, 0x50, 0xE04B },
			{ KeyEvent.VK_DOWN, 0x51, 0xE050 },
			{ KeyEvent.VK_UP, 0x52, 0xE048 },
			{ KeyEvent.VK_NUM_LOCK, 0x53, 0x45 },
			{ KeyEvent.VK_CONTROL, 0xE0, 0x1D },
			{ KeyEvent.VK_SHIFT, 0xE1, 0x2A },
			{ KeyEvent.VK_ALT, 0xE2, 0x38 },
			{ KeyEvent.VK_META, 0xE3, 0xE05B },
			{ RIGHT + KeyEvent.VK_CONTROL, 0xE4, 0xE01D },
			{ RIGHT + KeyEvent.VK_SHIFT, 0xE5, 0x36 },
			{ RIGHT + KeyEvent.VK_ALT, 0xE6, 0xE038 },
			{ RIGHT + KeyEvent.VK_META, 0xE7, 0xE05C },
		};
		for (int i = 0; i < others.length; i++) {
			usages[others[i][0]] = others[i][1];
			scanCodes[others[i][0]] = others[i][2];
		}
	}

	protected Component component;

	public KeyMapper(Component component) {
		this.component = component;
	}

	// The USB HID usage ID of the key, 0 for a key it does not know
	public int getKeyCode(KeyEvent event) {
		return lookup(usages, event);
	}

	// The PS/2 scan code set 1 make code of the key (extended keys as 0xE0nn), 0 for a key it does not know
	public int getAlternateKeyCode(KeyEvent event) {
		return lookup(scanCodes, event);
	}

	private static int lookup(int[] codes, KeyEvent event) {
		int key = event.getKeyCode();
		// Keys outside 0 to 255 are rejected before RIGHT is added, which keeps the index below
		// 512. A right-located key with no RIGHT entry gives 0.
		if (key < 0 || key >= RIGHT)
			return 0;
		if (event.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT)
			key += RIGHT;
		return codes[key];
	}
}
