/*
 * Declares the frame buffer contract used by sessions and frame sources: size and position, pixel
 * access and copying, listeners and the update region, named images and a clip rectangle.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.util.UpdateRegion;

import java.awt.Rectangle;
import java.awt.image.ColorModel;

public interface FrameBuffer {
	void addListener(ChannelListener l);
	void removeListener(ChannelListener l);
	void setProperty(String key, Object value);
	Object getProperty(String key, Object defaultValue);
	/**
	 * In AbstractFrameBuffer, lock and unlock bracket a write round, telling listeners when it
	 * starts and when it ends.
	 */
	void lock();
	void unlock();
	void refresh();
	int getWidth();
	int getHeight();
	Object getPixels();
	/**
	 * AbstractFrameBuffer reports an unset position as 0 here, while getRawPosition returns -1.
	 */
	int getPosition();
	ColorModel getColorModel();
	void flush();
	void setSize(int width, int height);
	int getPixelAt(int linearPos);
	void fillPixels(int[] pixels);
	void setDepth(int pixel);
	void setOffset(int offset, int count);
	void setScale(int color, int count);
	int getRawPosition();
	void setPosition(int position);
	void setAutoFlush(boolean b);
	boolean isAutoFlush();
	void forceRepaint();
	int copyRegion(int sourcePos, int targetX, int targetY, int length, int blitType, int direction);
	int readShorts(short[] buffer);
	UpdateRegion getUpdateRegion();
	Rectangle getBounds();
	int getFlags();
	void markDirty();
	boolean isLocked();
	void setLocked(boolean b);
	void addImage(Object key, Paintable image);
	Paintable getCurrentImage();
	void selectImage(Object key);
	int getClipX();
	int getClipY();
	int getClipWidth();
	int getClipHeight();

	void setClip(int clipX, int clipY, int clipWidth, int clipHeight);
}
