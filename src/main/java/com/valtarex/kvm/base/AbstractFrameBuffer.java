/*
 * Provides shared state and bookkeeping for a frame buffer that is written in order, pixel by
 * pixel. A linear write position moves through width × height pixels, and the pixels it touches
 * widen an update region. Registered listeners hear of size changes (setSize), of the start and
 * end of a write round (lock and unlock), and of the dirty rectangle (refresh), after which the
 * region is reset. With autoFlush on, moving the position past the last pixel ends one round and
 * starts the next at position 0. Subclasses supply pixel storage, flush and the rest of the
 * FrameBuffer operations.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.util.UpdateRegion;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public abstract class AbstractFrameBuffer implements FrameBuffer {
	private static final String[] strings;

	// Extends the update region over the given number of pixels starting at the current position
	synchronized void markRangeDirty(int amount) {
		// Converts the linear position to a column and a row. With width 800 and position 1605,
		// min is 4 (column 5 minus one) and y is 2. A zero width is skipped, which avoids division
		// by zero.
		if (width > 0) {
			int min = position % width - 1;
			int y = position / width;
			int length = amount / width + 2;

			int startX;
			int endX;
			int endY;
			range: {
				// A run that reaches the right edge covers whole rows: amount 1000 from min 4
				// gives columns 0 to 800 and rows 2 to 5 (2 + 1000/800 + 2). A shorter run stays
				// on one row: amount 10 gives columns 4 to 15 and rows 2 to 3.
				if (min + amount >= width) {
					startX = 0;
					endX = width;
					endY = y + length;
					// When stopFlag is set, control falls through, and the single-row bounds
					// replace the full-width ones.
					if (!AbstractSession.stopFlag) {
						break range;
					}
				}
				startX = min;
				endX = min + amount + 1;
				endY = y + 1;
			}

			updateRegion.extend(startX, y, endX, endY);

			if (autoRefresh) {
				refresh();
			}
		}
	}

	static {
		// Fills the strings table at class load. Entry 0 is the initial name, and entry 1 is the
		// prefix of the message that selectImage throws.
		String[] clone = new String[2];
		String str0 = "\025J\030n`\021M\037e`\001";
		char[] chars0 = str0.toCharArray();
		for (int i = 0, n = chars0.length; i < n; i++) {
			int cx;
			switch (i % 5) {
				case 0: {
					cx = chars0[i] ^ 115;
					break;
				}
				case 1: {
					cx = chars0[i] ^ 56;
					break;
				}
				case 2: {
					cx = chars0[i] ^ 121;
					break;
				}
				case 3: {
					cx = chars0[i] ^ 3;
					break;
				}
				default: {
					cx = chars0[i] ^ 5;
				}
			}
			chars0[i] = (char)cx;
		}
		String decoded0 = new String(chars0).intern();
		clone[0] = decoded0;

		String str1 = "&V\022mj\004VYjh\022_\034#l\027\002Y";
		char[] chars1 = str1.toCharArray();
		for (int i = 0, n = chars1.length; i < n; i++) {
			int cx;
			switch (i % 5) {
				case 0: {
					cx = chars1[i] ^ 115;
					break;
				}
				case 1: {
					cx = chars1[i] ^ 56;
					break;
				}
				case 2: {
					cx = chars1[i] ^ 121;
					break;
				}
				case 3: {
					cx = chars1[i] ^ 3;
					break;
				}
				default: {
					cx = chars1[i] ^ 5;
				}
			}
			chars1[i] = (char)cx;
		}
		String decoded1 = new String(chars1).intern();
		clone[1] = decoded1;

		strings = clone;
	}

	/**
	 * Stays false until the first accepted setSize, so that first call goes through even when it
	 * matches the 800 × 600 defaults.
	 */
	protected boolean sized = false;
	protected int width = 800;
	protected int height = 600;
	protected int depth = 1;

	protected int displayWidth = 0;
	protected int displayHeight = 0;

	/**
	 * Pixel total used to clamp and wrap the position. setSize replaces this default with width ×
	 * height.
	 */
	protected int pixelCount = 4000000;
	protected List listeners = new Vector();
	/**
	 * -1 means no position has been set yet. getPosition reports it as 0, while getRawPosition
	 * returns it unchanged.
	 */
	protected int position = -1;
	protected boolean autoFlush = false;
	protected String name = strings[0];
	protected boolean autoRefresh = false;
	protected UpdateRegion updateRegion = new UpdateRegion();
	protected int flags;
	protected Object lock = new Object();
	protected HashMap properties = new HashMap();
	protected HashMap images = new HashMap();
	protected boolean locked;
	protected Paintable currentImage;
	protected int clipX;
	protected int clipY;
	protected int clipWidth;
	protected int clipHeight;

	public AbstractFrameBuffer() {
	}

	public void addListener(ChannelListener l) {
		listeners.add(l);
	}

	public void removeListener(ChannelListener l) {
		listeners.remove(l);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setSize(int width, int height) {
		// A change, or the first call, is accepted only when both sides are at most 2000; a larger
		// request is ignored and the old size kept. For 1024 × 768 the pixel count becomes 786432,
		// the region is reset and listeners get the new size.
		if ((width != this.width || height != this.height || ! sized) && width <= 2000 && height <= 2000) {
			this.height = height;
			this.width = width;
			this.displayWidth = width;
			this.displayHeight = height;
			sized = true;
			pixelCount = width * height;
			markAllDirty();
			notifySizeChanged(width, height);
		}
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public void notifySizeChanged(int width, int height) {
		// stopFlag is read once before the loop, so it decides for the whole pass whether only the
		// first listener is called.
		boolean b = AbstractSession.stopFlag;
		for (int i = 0; i < listeners.size(); ++i) {
			ChannelListener listener = (ChannelListener) listeners.get(i);
			listener.onSizeChanged(width, height);
			if (b) {
				break;
			}
		}
	}

	public void lock() {
		boolean b = AbstractSession.stopFlag;
		// Holds this object's monitor, the same one markRangeDirty and setPosition use, so no
		// range is marked while a round begins.
		synchronized(this) {
			for (int i = 0; i < listeners.size(); ++i) {
				ChannelListener listener = (ChannelListener) listeners.get(i);
				listener.onStart();
				if (b) {
					break;
				}
			}
			markAllDirty();
		}
	}

	public void unlock() {
		boolean b = AbstractSession.stopFlag;
		for (int i = 0; i < listeners.size(); ++i) {
			ChannelListener listener = (ChannelListener) listeners.get(i);
			listener.onPacketDone();
			if (b) {
				break;
			}
		}
	}

	public ColorModel getColorModel() {
		return ColorModel.getRGBdefault();
	}

	public int getRawPosition() {
		return position;
	}

	public void setPosition(int position) {
		synchronized(this) {
			// Clamps only from above. With pixel count 786432, a request of 900000 is stored as
			// 786432, while negative values pass through unchanged.
			this.position = position > pixelCount ? pixelCount : position;
		}
		if (autoFlush) {
			resetIfFull();
		}
	}

	public void resetIfFull() {
		// At or past the last pixel, this ends the current round (unlock), starts a new one (lock,
		// which also resets the region) and rewinds to 0. The rewind goes through setPosition,
		// whose own check then finds nothing to do.
		if (pixelCount - 1 < position) {
			unlock();
			lock();
			setPosition(0);
		}
	}

	public void repaint(boolean requestAll) {
		// requestAll sets the region to the whole display and returns. Otherwise, or when stopFlag
		// is set, the corners are set inverted: the start at the display size and the end at 0,
		// the same form markAllDirty writes.
		if (requestAll) {
			updateRegion.set(0, 0, getDisplayWidth(), getDisplayHeight());
			if (!AbstractSession.stopFlag) {
				return;
			}
		}
		updateRegion.set(getDisplayWidth(), getDisplayHeight(), 0, 0);
	}

	public boolean hasUpdateRegion() {
		return updateRegion != null && ! updateRegion.isEmpty();
	}

	public void setAutoFlush(boolean b) {
		this.autoFlush = b;
	}

	public boolean isAutoFlush() {
		return autoFlush;
	}

	public void refresh() {
		boolean b = AbstractSession.stopFlag;
		if (!hasUpdateRegion()) {
			return;
		}

		for (int i = 0; i < listeners.size(); ++i) {
			ChannelListener listener = (ChannelListener) listeners.get(i);
			listener.onRegion(updateRegion.x1, updateRegion.y1, updateRegion.x2, updateRegion.y2);
			if (b) {
				break;
			}
		}
		// Resets the region after dispatch so the next round collects only new changes.
		markAllDirty();
	}

	public UpdateRegion getUpdateRegion() {
		return updateRegion;
	}

	public void markAllDirty() {
		// Sets inverted corners, with the start at (width, displayHeight) and the end at (0, 0).
		// refresh and lock call this as their reset.
		updateRegion.set(getWidth(), getDisplayHeight(), 0, 0);
	}

	public int getPosition() {
		return position == -1 ? 0 : position;
	}

	public synchronized void forceRepaint() {
		// flush runs before the full width × height frame is added to the region, and refresh then
		// sends that one rectangle.
		flush();
		getUpdateRegion().extend(0, 0, getWidth(), getHeight());
		refresh();
	}

	public Rectangle getBounds() {
		return null;
	}

	public void markDirty() {
		// Only sets flags to 1; nothing here clears it.
		this.flags = 1;
	}

	public int getFlags() {
		return flags;
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	public Object getProperty(String key, Object defaultValue) {
		// A key stored with null and a missing key both yield defaultValue.
		Object v = properties.get(key);
		return v == null ? defaultValue : v;
	}

	public void setLocked(boolean b) {
		this.locked = b;
	}

	public boolean isLocked() {
		return locked;
	}

	public void selectImage(Object id) {
		Object i = images.get(id);
		// An unknown id throws and leaves the previously selected image current.
		if (i == null) {
			throw new RuntimeException(strings[1] + id);
		}
		currentImage = (Paintable) i;
	}

	public Paintable getCurrentImage() {
		return currentImage;
	}

	public void addImage(Object id, Paintable image) {
		images.put(id, image);
	}

	public void setClip(int x, int y, int width, int height) {
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;		
		// The region grows by the current image's size placed at the clip origin, not by the clip
		// size. A clip at (10, 20) with a 64 × 32 image extends (10, 20, 74, 52). With no image
		// selected, only the clip fields change.
		if (currentImage != null) {
			updateRegion.extend(clipX, clipY, clipX + currentImage.getWidth(), clipY + currentImage.getHeight());
		}
	}

	public int getClipX() {
		return clipX;
	}

	public int getClipY() {
		return clipY;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}
}
