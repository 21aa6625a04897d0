/*
 * Receives pointer moves, enter and exit, and button or wheel presses and releases, each with x, y
 * coordinates.
 */
package com.valtarex.kvm.base;

public interface MouseTarget {
	void mouseMove(int x, int y);

	void mouseEnter(int x, int y);

	void mouseExit(int x, int y);

	void mouseDown(int x, int y, int wheelRotation, boolean button1, boolean button2, boolean button3, int clickCount);

	void mouseUp(int x, int y, int wheelRotation, boolean button1, boolean button2, boolean button3, int clickCount);
}
