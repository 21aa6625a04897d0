/*
 * Displays a frame buffer through a MemoryImageSource built over the buffer's own pixel array, and
 * registers itself as that buffer's listener. Region reports grow one shared dirty region under
 * its own lock and post the refresh task to the AWT event queue. While refreshQueued stays set,
 * further reports only extend that region. paint draws the frame image, or the overlay image when
 * bounds or the cursor marker are shown, at the current scale, then draws the buffer's current
 * image at the buffer's clip.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.util.UpdateRegion;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;

// The display: shows a frame buffer and repaints the regions that the buffer reports as refreshed
public class VideoCanvas extends Canvas implements ChannelListener, ComponentProvider {
	int refreshCount;
	/**
	 * Guarded by its own monitor, because region reports arrive on whatever thread refreshes the
	 * buffer, not only on the event queue.
	 */
	final UpdateRegion dirtyRegion = new UpdateRegion();
	int frameWidth;
	int frameHeight;
	boolean showUpdateBounds;
	boolean showCursorMarker;
	Image overlayImage;
	Image frameImage;
	final FrameBuffer decoder;
	boolean forceRepaint;
	boolean repaintAll;
	boolean sizeChanged;
	double scale = 1.0;
	boolean refreshQueued;
	boolean notifyOnRefresh;
	final Object refreshLock = new Object();
	boolean fullRepaintPending;
	private MemoryImageSource imageSource;
	private final FrameRefreshTask refreshTask = new FrameRefreshTask(this);

	public VideoCanvas(FrameBuffer decoder) {
		// Assigned first, since onSizeChanged below reads its color model and pixels.
		this.decoder = decoder;
		decoder.addListener(this);
		// Builds the image source and both images for the current size, so paint works before any
		// resize report.
		onSizeChanged(decoder.getWidth(), decoder.getHeight());
	}

	public Component getComponent() {
		return this;
	}

	public void setShowUpdateBounds(boolean show) {
		this.showUpdateBounds = show;
	}

	public void setShowCursorMarker(boolean show) {
		this.showCursorMarker = show;
	}

	public void setCursorPosition(int x, int y) {
		refreshTask.setCursorPosition(x, y);
	}

	// The buffer has a new size: show its new pixels
	public void onSizeChanged(int width, int height) {
		frameWidth = width;
		frameHeight = height;
		// Wraps the buffer's int array with offset 0 and a scan width equal to the frame width;
		// the cast throws ClassCastException if getPixels returns another array type.
		imageSource = new MemoryImageSource(width, height, decoder.getColorModel(), (int[]) decoder.getPixels(), 0, width);
		// Animated, so that later newPixels calls push changed pixels into frameImage.
		imageSource.setAnimated(true);
		frameImage = createImage(imageSource);
		// A fresh overlay of the new size replaces the old one.
		overlayImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		synchronized (dirtyRegion) {
			dirtyRegion.set(width, height, 0, 0);
		}
		fullRepaintPending = true;
	}

	public void onStart() {
	}

	public void onPacketDone() {
	}

	// The buffer refreshed a region: queue the refresh task unless it is queued already
	public void onRegion(int x1, int y1, int x2, int y2) {
		synchronized (dirtyRegion) {
			dirtyRegion.extend(x1, y1, x2, y2);
		}
		if (!refreshQueued) {
			refreshQueued = true;
			EventQueue.invokeLater(refreshTask);
		}
	}

	/**
	 * Pushes only the given rectangle of the wrapped pixels to frameImage, which relies on
	 * setAnimated(true) above.
	 */
	void onRegionUpdated(int x, int y, int width, int height) {
		imageSource.newPixels(x, y, width, height);
	}

	public Dimension getPreferredSize() {
		// The scaled size is truncated: a 4x2 frame at scale 2 prefers 8x4, and a width of 3 at
		// scale 1.5 gives 4.
		return new Dimension((int) (frameWidth * scale), (int) (frameHeight * scale));
	}

	public void paint(Graphics g) {
		// The overlay takes the frame's place whenever either marker option is on.
		Image image = showUpdateBounds || showCursorMarker ? overlayImage : frameImage;
		g.drawImage(image, 0, 0, (int) (frameWidth * scale), (int) (frameHeight * scale), this);
		Paintable current = decoder.getCurrentImage();
		if (current != null) {
			// The current image gets the buffer's clip origin and the same scale, so a tile
			// clipped at (3,0) lands at (6,0) when the scale is 2.
			current.paint(g, decoder.getClipX(), decoder.getClipY(), 0, 0, scale);
		}
	}
}
