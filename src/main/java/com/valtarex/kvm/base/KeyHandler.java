/*
 * Turns key presses and releases on the panel into codes through the controller's KeyMapper and
 * writes them to the session's keyboard writer. Presses go out as a byte and releases as a short.
 * Nothing is sent while the controller is disabled or the session has no keyboard writer.
 */
package com.valtarex.kvm.base;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;

class KeyHandler implements KeyListener {
	final KvmPanelController owner;

	KeyHandler(KvmPanelController kvmPanelController) {
		owner = kvmPanelController;
	}

	public void keyPressed(KeyEvent event) {
		try {
			if (owner.enabled && owner.session.getKeyboardHandler() != null) {
				int keycode;
				// keyMode 0 selects the standard mapping; any other value selects the alternate
				// one.
				if (owner.keyMode == 0)
					keycode = owner.keyMapper.getKeyCode(event);
				else
					keycode = owner.keyMapper.getAlternateKeyCode(event);
				owner.session.getKeyboardHandler().writeByte(keycode);
			}
		} catch (IOException ignored) {
		}
	}

	public void keyReleased(KeyEvent event) {
		try {
			if (owner.enabled && owner.session.getKeyboardHandler() != null) {
				int keycode;
				if (owner.keyMode == 0)
					keycode = owner.keyMapper.getKeyCode(event);
				else
					keycode = owner.keyMapper.getAlternateKeyCode(event);
				owner.session.getKeyboardHandler().writeShort(keycode);
			}
		} catch (IOException ignored) {
		}
	}

	public void keyTyped(KeyEvent event) {
	}
}
