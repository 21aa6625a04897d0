/*
 * Callbacks a frame buffer sends its listeners on resize, lock, unlock and refreshed regions.
 */
package com.valtarex.kvm.base;

public interface ChannelListener {
	void onSizeChanged(int width, int height);

	void onStart();

	void onPacketDone();

	void onRegion(int x1, int y1, int x2, int y2);
}
