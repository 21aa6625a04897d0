/*
 * Mutable rectangle with public corners. extend grows it to the union by min and max, and isEmpty
 * holds when width or height is not positive.
 */
package com.valtarex.kvm.base.util;

// A rectangle from (x1, y1) to (x2, y2); set(width, height, 0, 0) makes it empty
public class UpdateRegion {
	public int x1;
	public int y1;
	public int x2;
	public int y2;

	public void set(int x1, int y1, int x2, int y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	/**
	 * From the empty form (320, 200, 0, 0), extending by (10, 20, 30, 40) gives exactly (10, 20,
	 * 30, 40).
	 */
	public void extend(int x1, int y1, int x2, int y2) {
		set(Math.min(this.x1, x1), Math.min(this.y1, y1), Math.max(this.x2, x2), Math.max(this.y2, y2));
	}

	public void copyFrom(UpdateRegion region) {
		set(region.x1, region.y1, region.x2, region.y2);
	}

	public boolean isEmpty() {
		return x2 <= x1 || y2 <= y1;
	}

	public int getWidth() {
		return x2 - x1;
	}

	public int getHeight() {
		return y2 - y1;
	}
}
