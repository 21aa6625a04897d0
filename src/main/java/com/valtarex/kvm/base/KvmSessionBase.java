/*
 * Base for the side of a session that receives frame data. It tracks packet and read state in
 * counters and flags and listens on whichever FrameBuffer is current. Subclasses supply readByte;
 * the size and region callbacks are empty here for overriding.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.util.CursorState;

import java.io.IOException;

public abstract class KvmSessionBase implements FrameSource, ChannelListener {
	private final boolean connected = true;
	protected KvmConnection frameListener;
	protected FrameData inputHandler;
	protected boolean suspended = false;
	protected CursorState cursor;
	protected boolean pending = false;
	protected boolean closed = false;
	protected int updateCount = 0;
	protected int errorCount = 0;
	protected int lastPosition = 0;
	protected int flags = 0;
	protected long lastTime = 0L;
	protected String hostName;
	protected FrameBuffer state;
	protected int bufferSize;
	protected byte[] buffer;

	public void setReading(boolean reading) {
		this.suspended = reading;
	}

	public FrameBuffer getFrameBuffer() {
		return this.state;
	}

	public void onStart() {
	}

	/**
	 * Each completed packet bumps updateCount and clears pending and flags for the next one.
	 */
	public void onPacketDone() {
		this.updateCount += 1;
		this.pending = false;
		this.flags = 0;
	}

	public void resetState() {
		this.pending = false;
		// The frame buffer is locked and rewound to 0; it must already be set through
		// setFrameBuffer, or this dereferences null.
		this.state.lock();
		this.state.setPosition(0);
	}

	public void onSizeChanged(int width, int height) {
	}

	public void onRegion(int x1, int y1, int x2,
			int y2) {
	}

	public void setConnection(KvmConnection connection) {
		this.frameListener = connection;
	}

	public abstract int readByte() throws IOException;

	public void setFrameBuffer(FrameBuffer frameBuffer) {
		// Detaching from the old buffer first stops it from notifying this session; a null
		// argument is not accepted, since addListener dereferences it.
		if (this.state != null)
			this.state.removeListener(this);
		this.state = frameBuffer;
		this.state.addListener(this);
	}
}
