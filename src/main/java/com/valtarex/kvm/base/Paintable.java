/*
 * Drawable content with a size, painted from a source offset to a destination at a zoom.
 */
package com.valtarex.kvm.base;

import java.awt.Graphics;

public interface Paintable {
	public abstract void paint(Graphics g, int destX, int destY, int srcX,
			int srcY, double zoomRatio);

	public abstract int getWidth();

	public abstract int getHeight();
}
