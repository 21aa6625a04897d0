/*
 * Tests the plain and region frame buffers directly: drawing by position, copies in both
 * directions, wrap-around with auto flush, region reports, pixel checksums and image tiles.
 * Recorder turns each listener callback into a string, so a test can compare the whole sequence at
 * once. pixels reads a buffer back row after row by index.
 */
package com.valtarex.kvm.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.valtarex.kvm.base.util.UpdateRegion;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class FramebufferTest {
	// Records what a buffer tells its listeners
	static class Recorder implements ChannelListener {
		final List<String> heard = new Vector<String>();

		public void onSizeChanged(int width, int height) {
			heard.add("size " + width + "x" + height);
		}

		public void onStart() {
			heard.add("lock");
		}

		public void onPacketDone() {
			heard.add("unlock");
		}

		public void onRegion(int x1, int y1, int x2, int y2) {
			heard.add("region " + x1 + "," + y1 + "," + x2 + "," + y2);
		}
	}

	static int[] pixels(FrameBuffer buffer) {
		// Reads width times height entries, so a pixel past the end, such as index 8 of a 4x2
		// buffer, is left out and has to be checked separately.
		int[] pixels = new int[buffer.getWidth() * buffer.getHeight()];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = buffer.getPixelAt(i);
		return pixels;
	}

	@Test
	public void drawsByPosition() {
		Framebuffer buffer = new Framebuffer();
		buffer.setSize(4, 2);
		buffer.setDepth(1);
		buffer.setScale(2, 2);
		buffer.setPosition(4);
		buffer.setOffset(0, 3);
		buffer.fillPixels(new int[] { 9 });
		// Pixels that no call wrote read 0xFF000000, opaque black.
		assertArrayEquals(new int[] { 1, 2, 2, 0xFF000000, 1, 2, 2, 9 }, pixels(buffer));
		assertEquals(8, buffer.getPosition());

		assertEquals(4, buffer.copyRegion(0, 0, 1, 4, 0, 1));
		assertArrayEquals(new int[] { 1, 2, 2, 0xFF000000, 1, 2, 2, 0xFF000000 }, pixels(buffer));
		assertEquals(0, buffer.getPixelAt(8));

		// A width of 2001 is refused and the old 4x2 size stays.
		buffer.setSize(2001, 2);
		assertEquals(4, buffer.getWidth());

		buffer.setProperty("depth", 16);
		assertEquals(16, buffer.getProperty("depth", 8));
		// A missing property falls back to the given default.
		assertEquals(8, buffer.getProperty("missing", 8));
	}

	@Test
	public void copyRegionRunsInTheGivenDirection() {
		Framebuffer buffer = new Framebuffer();
		buffer.setSize(4, 1);
		buffer.fillPixels(new int[] { 1, 2, 3, 4 });
		// Running forward, each step reads a pixel that was just written, so the 1 spreads along
		// the row.
		buffer.copyRegion(0, 1, 0, 3, 0, 1);
		assertArrayEquals(new int[] { 1, 1, 1, 1 }, pixels(buffer));

		buffer.setPosition(0);
		buffer.fillPixels(new int[] { 1, 2, 3, 4 });
		// Running backward with -1 gives a plain shift to {1,1,2,3}, and the call reports 3 pixels
		// for the 5 asked.
		assertEquals(3, buffer.copyRegion(0, 1, 0, 5, 0, -1));
		assertArrayEquals(new int[] { 1, 1, 2, 3 }, pixels(buffer));
	}

	@Test
	public void fillPixelsWritesTheLastRunAndWrapsWithAutoFlush() {
		Framebuffer buffer = new Framebuffer();
		buffer.setSize(4, 2);
		Recorder recorder = new Recorder();
		buffer.addListener(recorder);
		buffer.setAutoFlush(true);
		buffer.fillPixels(new int[] { 1, 2, 3, 4 });
		assertEquals(4, buffer.getPosition());
		// The write that fills the last pixel wraps the position to 0, and auto flush unlocks and
		// then locks again.
		buffer.fillPixels(new int[] { 5, 6, 7, 8 });
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6, 7, 8 }, pixels(buffer));
		assertEquals(0, buffer.getPosition());
		assertEquals("[lock, unlock, lock]", recorder.heard.toString());
	}

	@Test
	public void regionsAreReportedToListeners() {
		RegionFramebuffer buffer = new RegionFramebuffer();
		Recorder recorder = new Recorder();
		buffer.addListener(recorder);
		// The listener was added before the resize, so it also hears the size report.
		buffer.setSize(4, 2);
		buffer.lock();
		// A 2x2 block at (1,0) is reported as the end-exclusive region 1,0,3,2.
		buffer.putRegion(1, 0, 2, 2, new int[] { 1, 2, 3, 4 });
		buffer.refresh();
		// The source array is laid out at the buffer width, so the single pixel at (0,1) comes
		// from index 1*4+0 = 4, which holds the 5.
		buffer.copyRegion(0, 1, 1, 1, new int[] { 0, 0, 0, 0, 5, 0, 0, 0 });
		buffer.refresh();
		// Nothing changed since the last refresh, so this one reports no region.
		buffer.refresh();
		buffer.unlock();
		assertEquals("[size 4x2, lock, region 1,0,3,2, region 0,1,1,2, unlock]", recorder.heard.toString());
		assertArrayEquals(new int[] { 0xFF000000, 1, 2, 0xFF000000, 5, 3, 4, 0xFF000000 }, pixels(buffer));
	}

	@Test
	public void checksumsSumThePixels() {
		Framebuffer buffer = new Framebuffer();
		buffer.setSize(3, 1);
		buffer.fillPixels(new int[] { 0xFF0A0000, 0xFF000005, 0xFF000000 });
		// Worked through the masks and shifts: red 0x0A of the first pixel plus blue 5 of the
		// second gives 15.
		assertEquals(15, buffer.checksum(0xFF0000, 0xFF00, 0xFF, 16, 8, 0));
		buffer.setPosition(0);
		buffer.fillPixels(new int[] { 0xFFFFFF, 0xFFFFFF, 0 });
		// Two pixels of 0xFFFF add to 0x1FFFE, and the result matches its low 16 bits, 0xFFFE.
		assertEquals(0xFFFE, buffer.checksum(0xFFFF, 0, 0, 0, 0, 0));

		short[] table = new short[6];
		table[0] = 2;
		table[5] = (short) 0xFFFF;
		buffer.setPosition(0);
		buffer.fillPixels(new int[] { 5, 0, 6 });
		assertEquals(1, buffer.readShorts(table));
	}

	@Test
	public void tileImagesPaintAtTheirClip() {
		Framebuffer buffer = new Framebuffer();
		buffer.setSize(4, 4);
		ImageTile tile = new ImageTile();
		tile.setTile(2, 2, 0, 0, 2, 2, new int[] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF }, 4);
		buffer.addImage("tile", tile);
		buffer.selectImage("tile");
		assertSame(tile, buffer.getCurrentImage());
		// The clip is x, y, width, height, which gives the end-exclusive update region 1,2,3,4.
		buffer.setClip(1, 2, 2, 2);
		UpdateRegion region = buffer.getUpdateRegion();
		assertEquals("1,2,3,4", region.x1 + "," + region.y1 + "," + region.x2 + "," + region.y2);

		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		// The 2x2 tile is drawn at the clip origin, so its first pixel lands at (1,2) and its last
		// at (2,3), leaving (0,0) untouched.
		tile.paint(image.getGraphics(), 1, 2, 0, 0, 1.0);
		assertEquals(0xFFFF0000, image.getRGB(1, 2));
		assertEquals(0xFFFFFFFF, image.getRGB(2, 3));
		assertEquals(0, image.getRGB(0, 0));
		tile.setTile(2, 2, 0, 0, 2, 2, new int[] { 0xFF0000FF, 0, 0, 0 }, 4);
		// Painting again after setTile shows the new pixels at the same place.
		tile.paint(image.getGraphics(), 1, 2, 0, 0, 1.0);
		assertEquals(0xFF0000FF, image.getRGB(1, 2));

		try {
			buffer.selectImage("missing");
			fail();
		} catch (RuntimeException e) {
			assertEquals("Unknown image id: missing", e.getMessage());
		}
	}
}
