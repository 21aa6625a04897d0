/*
 * Feeds synthetic AWT events to a plain canvas and checks what reaches the session. Key events go
 * through KvmPanelController to the session's byte writer, KeyMapper supplies the key codes, and
 * focus changes are passed on. Mouse and wheel events go through the session's options to its
 * mouse target. TestSession logs each call it receives, so every test compares a single log
 * string.
 */
package com.valtarex.kvm.base;

import static org.junit.Assert.assertEquals;

import com.valtarex.kvm.base.keyboard.KeyMapper;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import org.junit.Test;

public class InputTest {
	final TestSession session = new TestSession();
	final EventCanvas canvas = new EventCanvas();
	final ComponentProvider provider = new ComponentProvider() {
		public Component getComponent() {
			return canvas;
		}
	};

	// Hands events to the listeners as AWT does for a focused window
	static class EventCanvas extends Canvas {
		void fire(AWTEvent event) {
			// processEvent hands the event straight to the registered listeners on the calling
			// thread, so each assertion sees every earlier event.
			processEvent(event);
		}
	}

	KeyEvent key(int id, int keyCode, int location) {
		return new KeyEvent(canvas, id, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED, location);
	}

	MouseEvent mouse(int id, int x, int y, int clicks, int button) {
		return new MouseEvent(canvas, id, 0, 0, x, y, clicks, false, button);
	}

	@Test
	public void keysReachTheSessionWriter() {
		KvmPanelController controller = new KvmPanelController();
		controller.setup(session, provider);
		// A press and release of A log usage 4 as key down and key up.
		canvas.fire(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_A, KeyEvent.KEY_LOCATION_STANDARD));
		canvas.fire(key(KeyEvent.KEY_RELEASED, KeyEvent.VK_A, KeyEvent.KEY_LOCATION_STANDARD));
		// keyMode 1 switches to the alternate codes, so Home goes out as 0xE047.
		controller.keyMode = 1;
		canvas.fire(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_HOME, KeyEvent.KEY_LOCATION_STANDARD));
		controller.setEnabled(false);
		// Once the controller is disabled the release is dropped, and after unregister a new press
		// is dropped too.
		canvas.fire(key(KeyEvent.KEY_RELEASED, KeyEvent.VK_HOME, KeyEvent.KEY_LOCATION_STANDARD));
		controller.unregister();
		canvas.fire(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_A, KeyEvent.KEY_LOCATION_STANDARD));
		assertEquals("[key down 4, key up 4, key down " + 0xE047 + "]", session.log.toString());
	}

	@Test
	public void keyMapperGivesHidUsagesAndSetOneCodes() {
		KeyMapper mapper = new KeyMapper(canvas);
		// Each row holds a key code, a location, the expected getKeyCode and the expected
		// getAlternateKeyCode. The location tells left and right Shift apart, and F13 and AltGr
		// give 0 for both codes.
		int[][] keys = {
			{ KeyEvent.VK_0, KeyEvent.KEY_LOCATION_STANDARD, 0x27, 0x0B },
			{ KeyEvent.VK_Q, KeyEvent.KEY_LOCATION_STANDARD, 0x14, 0x10 },
			{ KeyEvent.VK_F12, KeyEvent.KEY_LOCATION_STANDARD, 0x45, 0x58 },
			{ KeyEvent.VK_NUMPAD0, KeyEvent.KEY_LOCATION_NUMPAD, 0x62, 0x52 },
			{ KeyEvent.VK_SHIFT, KeyEvent.KEY_LOCATION_LEFT, 0xE1, 0x2A },
			{ KeyEvent.VK_SHIFT, KeyEvent.KEY_LOCATION_RIGHT, 0xE5, 0x36 },
			{ KeyEvent.VK_META, KeyEvent.KEY_LOCATION_RIGHT, 0xE7, 0xE05C },
			{ KeyEvent.VK_F13, KeyEvent.KEY_LOCATION_STANDARD, 0, 0 },
			{ KeyEvent.VK_ALT_GRAPH, KeyEvent.KEY_LOCATION_RIGHT, 0, 0 },
		};
		for (int[] k : keys) {
			KeyEvent event = key(KeyEvent.KEY_PRESSED, k[0], k[1]);
			assertEquals(KeyEvent.getKeyText(k[0]), k[2], mapper.getKeyCode(event));
			assertEquals(KeyEvent.getKeyText(k[0]), k[3], mapper.getAlternateKeyCode(event));
		}
	}

	@Test
	public void focusReachesTheSession() {
		new KvmPanelController().setup(session, provider);
		String os = System.getProperty("os.name");
		try {
			// os.name is changed around the two gains and restored in finally, so later tests see
			// the real value.
			System.setProperty("os.name", "Windows 10");
			canvas.fire(new FocusEvent(canvas, FocusEvent.FOCUS_GAINED));
			System.setProperty("os.name", "Linux");
			canvas.fire(new FocusEvent(canvas, FocusEvent.FOCUS_GAINED));
		} finally {
			System.setProperty("os.name", os);
		}
		canvas.fire(new FocusEvent(canvas, FocusEvent.FOCUS_LOST));
		// Each gain logs focus true and the loss logs focus false, whatever os.name says;
		// handleFocus appears once, at the start.
		assertEquals("[handleFocus, focus true, focus true, focus false]", session.log.toString());
	}

	@Test
	public void mouseReachesTheTargetOnceTheSessionStarts() {
		session.getOptions().attachWheel(provider, true);
		// Sent before start, this move is dropped.
		canvas.fire(mouse(MouseEvent.MOUSE_MOVED, 1, 2, 0, MouseEvent.NOBUTTON));
		session.start();
		canvas.fire(mouse(MouseEvent.MOUSE_ENTERED, 1, 2, 0, MouseEvent.NOBUTTON));
		canvas.fire(mouse(MouseEvent.MOUSE_MOVED, 3, 4, 0, MouseEvent.NOBUTTON));
		canvas.fire(mouse(MouseEvent.MOUSE_PRESSED, 3, 4, 1, MouseEvent.BUTTON1));
		canvas.fire(mouse(MouseEvent.MOUSE_RELEASED, 3, 4, 2, MouseEvent.BUTTON3));
		// The last argument is a wheel rotation of 1.
		canvas.fire(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0, 0, 5, 6, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
		canvas.fire(mouse(MouseEvent.MOUSE_EXITED, 7, 8, 0, MouseEvent.NOBUTTON));
		// Buttons print as three booleans in button order, so BUTTON1 gives truefalsefalse; the
		// wheel step arrives as a down event at 5,6 with rotation -1, no button and click count 0.
		assertEquals("[enter 1,2, move 3,4, down 3,4 0 truefalsefalse 1, up 3,4 0 falsefalsetrue 2, down 5,6 -1 falsefalsefalse 0, exit 7,8]",
				session.log.toString());
	}
}
