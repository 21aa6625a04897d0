/*
 * Gives the tests one object that fills every part of a session. The constructor points both the
 * input handler and the mouse target at the session itself, so key writes, mouse calls, focus
 * changes and packet handbacks all land in one log list. Packet carries pixel bytes, and Decoder
 * reads one packet byte by byte into one frame.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.common.PacketData;

import java.awt.event.FocusEvent;
import java.util.List;
import java.util.Vector;

// Plays the caller: a session with a region frame buffer, a channel and a mouse handler, that logs what it gets
class TestSession extends AbstractSession implements HandlerRegistry, ByteWriter, MouseTarget {
	final List<String> log = new Vector<String>();

	TestSession() {
		frameBuffer = new RegionFramebuffer();
		connection = new Channel(this);
		mouseHandler = new MouseHandler();
		inputHandler = this;
		mouseTarget = this;
	}

	public void connect() {
		start();
		connection.start();
	}

	public void disconnect() {
		connection.flush();
	}

	public void setConnected(boolean connected) {
		log.add("focus " + connected);
	}

	public void handleFocus(FocusEvent event) {
		log.add("handleFocus");
	}

	public int sendPacket(int type, Object first, Object second) {
		return 0;
	}

	public HandlerRegistry getConnectionInfo() {
		return this;
	}

	public FrameData findHandler(Class handlerClass) {
		// Returns a new, empty packet on each call, so every send in the tests fills its own
		// packet.
		return new Packet();
	}

	public void setHandler(FrameData packet) {
		log.add("released " + packet);
	}

	public void writeByte(int code) {
		// writeByte logs a key press and writeShort a release, matching the key test's expected
		// log.
		log.add("key down " + code);
	}

	public void writeShort(int code) {
		log.add("key up " + code);
	}

	public void writeFlagged(int code, boolean flag) {
	}

	public void writeFlaggedShort(int code, boolean flag) {
	}

	public void writePacket(PacketData packet) {
	}

	public void mouseMove(int x, int y) {
		log.add("move " + x + "," + y);
	}

	public void mouseEnter(int x, int y) {
		log.add("enter " + x + "," + y);
	}

	public void mouseExit(int x, int y) {
		log.add("exit " + x + "," + y);
	}

	public void mouseDown(int x, int y, int wheelRotation, boolean button1, boolean button2, boolean button3, int clickCount) {
		log.add("down " + x + "," + y + " " + wheelRotation + " " + button1 + button2 + button3 + " " + clickCount);
	}

	public void mouseUp(int x, int y, int wheelRotation, boolean button1, boolean button2, boolean button3, int clickCount) {
		log.add("up " + x + "," + y + " " + wheelRotation + " " + button1 + button2 + button3 + " " + clickCount);
	}

	// A packet of pixel values, one a byte
	static class Packet implements FrameData {
		byte[] bytes = new byte[0];

		public int getLength() {
			return bytes.length;
		}

		public byte[] getBytes() {
			return bytes;
		}
	}

	// Plays the caller's decoder: draws each byte of a packet as a pixel, one frame a packet
	static class Decoder extends KvmSessionBase {
		int index;
		boolean ended;

		public int readByte() {
			// Once ended, each read reports -1 without touching the buffer.
			if (ended)
				return -1;
			// The frame listener's current packet is compared by identity with the last one seen,
			// which is kept in inputHandler; a different object starts a new frame at index 0.
			FrameData packet = frameListener.getDefaultHandler();
			if (packet != inputHandler) {
				inputHandler = packet;
				index = 0;
				resetState();
			}
			// Past the last byte the packet is finished: it is forgotten, the frame is completed
			// by unlocking the buffer, and -4 is returned.
			if (index == packet.getLength()) {
				inputHandler = null;
				state.unlock();
				return -4;
			}
			// Each byte, sign-extended, becomes one pixel through setDepth before 1 is returned.
			state.setDepth(packet.getBytes()[index++]);
			return 1;
		}

		public int available() {
			return 0;
		}

		public void setConnected(boolean connected) {
		}
	}
}
