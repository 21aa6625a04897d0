/*
 * Drives a TestSession's Channel end to end. send hands a packet to the channel, the channel's
 * worker thread decodes it with TestSession.Decoder into the 2x1 buffer, and each finished packet
 * counts as one frame. A connection listener records start, stream change and stop, so tests can
 * check the order of events. Decoding runs on the worker, so waitForCount polls instead of
 * asserting at once.
 */
package com.valtarex.kvm.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valtarex.kvm.base.common.ConnectionListener;

import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class ChannelTest {
	final TestSession session = new TestSession();
	final Channel channel = (Channel) session.getDisplay();
	final FrameBuffer buffer = session.getMouseHandler();
	final TestSession.Decoder decoder = new TestSession.Decoder();
	final List<String> heard = new Vector<String>();

	public ChannelTest() {
		// Two pixels, so each two-value packet fills exactly one frame.
		buffer.setSize(2, 1);
		session.setFrameSource(decoder);
		channel.addListener(new ConnectionListener() {
			public void onStart(KvmConnection connection) {
				heard.add("start");
			}

			public void onStreamChange(KvmConnection connection, FrameSource source) {
				heard.add("stream " + connection.getCount());
			}

			public void onStop(KvmConnection connection) {
				heard.add("stop");
			}
		});
	}

	TestSession.Packet send(int... pixels) {
		TestSession.Packet packet = (TestSession.Packet) channel.findHandler(TestSession.Packet.class);
		packet.bytes = new byte[pixels.length];
		// The byte cast keeps the low eight bits, so the small test values pass unchanged.
		for (int i = 0; i < pixels.length; i++)
			packet.bytes[i] = (byte) pixels[i];
		channel.setHandler(packet);
		return packet;
	}

	void waitForCount(int count) throws InterruptedException {
		// Polls every 10 ms for up to 500 tries, about five seconds, then asserts the exact count
		// so that an overshoot fails too.
		for (int i = 0; i < 500 && channel.getCount() < count; i++)
			Thread.sleep(10);
		assertEquals(count, channel.getCount());
	}

	@Test
	public void packetsReachTheDecoderThroughTheWorker() throws Exception {
		channel.start();
		TestSession.Packet first = send(1, 2);
		send(3, 4);
		waitForCount(2);
		// The second packet overwrote the first packet's pixels.
		assertEquals(3, buffer.getPixelAt(0));
		assertEquals(4, buffer.getPixelAt(1));
		// TestSession logs "released" when the first packet is handed back to it.
		assertTrue(session.log.contains("released " + first));
		assertEquals(2, channel.getState());
		assertEquals(4, channel.getTimeout());

		channel.setTimeout(5);
		assertEquals(5, channel.getStartTime());
		channel.reset();
		assertEquals("0 0 0 0", channel.getCount() + " " + channel.getState() + " " + channel.getTimeout() + " " + channel.getStartTime());

		channel.disconnect();
		// A packet sent while disconnected waits, and the count stays 0 until start runs again.
		send(5, 6);
		Thread.sleep(100);
		assertEquals(0, channel.getCount());
		channel.start();
		waitForCount(1);
		assertEquals(5, buffer.getPixelAt(0));

		channel.flush();
		// flush ends the worker; join waits up to two seconds before checking that it stopped and
		// that stop was the last event.
		channel.worker.join(2000);
		assertTrue(channel.isStopped());
		assertEquals("stop", heard.get(heard.size() - 1));
	}

	@Test
	public void setModeStepsFramesThenRefreshes() throws Exception {
		FramebufferTest.Recorder recorder = new FramebufferTest.Recorder();
		buffer.addListener(recorder);
		channel.connect();
		send(1, 2);
		send(3, 4);
		send(5, 6);
		// Three packets are queued but mode 2 lets the worker decode only two, so pixel 0 ends as
		// 3 and the count stays 2 even after a further 100 ms.
		channel.setMode(2);
		waitForCount(2);
		// the worker fires onStreamChange, then refreshes the buffer
		for (int i = 0; i < 500 && !recorder.heard.toString().contains("region "); i++)
			Thread.sleep(10);
		// Exactly one stream change, reported when the count had reached 2.
		assertEquals("[start, stream 2]", heard.toString());
		assertEquals(3, buffer.getPixelAt(0));
		assertTrue(recorder.heard.get(recorder.heard.size() - 1).startsWith("region "));
		Thread.sleep(100);
		assertEquals(2, channel.getCount());
		channel.flush();
	}

	@Test
	public void steppingEndsTheWorkerAtTheEndOfTheStream() throws Exception {
		// ended makes readByte return -1 at once, so the stepping worker ends with start then stop
		// and no stream change.
		decoder.ended = true;
		channel.connect();
		channel.setMode(1);
		send(1, 2);
		channel.worker.join(2000);
		assertTrue(channel.isStopped());
		assertEquals("[start, stop]", heard.toString());
	}

	@Test
	public void setLevelWaitsWhileTheQueueHoldsPackets() {
		long start = System.currentTimeMillis();
		// With the queue empty setLevel returns at once; with a packet queued it waits about the
		// given time, here at least 90 of the 100 ms.
		channel.setLevel(5000);
		assertTrue(System.currentTimeMillis() - start < 1000);
		send(1, 2);
		start = System.currentTimeMillis();
		channel.setLevel(100);
		assertTrue(System.currentTimeMillis() - start >= 90);
	}

	@Test
	public void resetStateStartsAFrameAndACompletedFrameCounts() {
		assertSame(buffer, decoder.getFrameBuffer());
		assertSame(decoder, channel.getStream(0));
		buffer.setPosition(1);
		// resetState rewinds the buffer position to 0, and the unlock then completes the frame,
		// raising decoder.updateCount and the channel count to 1.
		decoder.resetState();
		assertEquals(0, buffer.getPosition());
		buffer.unlock();
		assertEquals(1, decoder.updateCount);
		assertEquals(1, channel.getCount());
	}
}
