package com.valtarex.kvm.base;

import java.awt.Graphics;

public interface Paintable {
	public abstract void paint(Graphics g, int srcX, int srcY, int destX,
			int destY, double zoomRatio);

	public abstract int getWidth();

	public abstract int getHeight();
}
