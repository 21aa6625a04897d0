/*
 * Checks the canvas against a 4x2 region buffer. repaint is overridden to record rectangles
 * instead of painting. Empty invokeAndWait calls drain the event queue, so the queued refresh task
 * has run before each assertion.
 */
package com.valtarex.kvm.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class VideoCanvasTest {
	final RegionFramebuffer buffer = new RegionFramebuffer();
	final List<Rectangle> repaints = new Vector<Rectangle>();

	BufferedImage paint(VideoCanvas canvas, int x, int y, int colour) throws InterruptedException {
		BufferedImage shown = new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB);
		// newPixels reaches the image asynchronously, so painting repeats every 10 ms, up to 200
		// times, until (x, y) shows the colour.
		for (int i = 0; i < 200 && shown.getRGB(x, y) != colour; i++) {
			canvas.paint(shown.getGraphics());
			Thread.sleep(10);
		}
		return shown;
	}

	@Test
	public void refreshedRegionsAreQueuedOnceAndPainted() throws Exception {
		buffer.setSize(4, 2);
		final VideoCanvas canvas = new VideoCanvas(buffer) {
			public void repaint(long time, int x, int y, int width, int height) {
				repaints.add(new Rectangle(x, y, width, height));
			}
		};
		canvas.setSize(canvas.getPreferredSize());
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				buffer.putRegion(1, 0, 1, 1, new int[] { 0xFF112233 });
				buffer.refresh();
				buffer.putRegion(0, 1, 1, 1, new int[] { 0xFF445566 });
				buffer.refresh();
			}
		});
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// Both refreshes ran in one event-queue task, so the task was queued once, giving one
		// refresh and one repaint of the whole 4x2 frame after the resize.
		assertEquals(1, canvas.refreshCount);
		assertEquals(Arrays.asList(new Rectangle(0, 0, 4, 2)), repaints);

		// At scale 2, buffer pixel (1,0) covers (2..3, 0..1), pixel (0,1) starts at (0,2), and the
		// cursor clipped at (3,0) lands at (6,0).
		canvas.scale = 2;
		ImageTile tile = new ImageTile();
		tile.setTile(1, 1, 0, 0, 1, 1, new int[] { 0xFF778899 }, 1);
		buffer.addImage("cursor", tile);
		buffer.selectImage("cursor");
		buffer.setClip(3, 0, 1, 1);
		BufferedImage shown = paint(canvas, 2, 0, 0xFF112233);
		assertEquals(0xFF112233, shown.getRGB(3, 1));
		assertEquals(0xFF445566, shown.getRGB(0, 2));
		assertEquals(0xFF778899, shown.getRGB(6, 0));

		buffer.putRegion(2, 1, 1, 1, new int[] { 0xFFAABBCC });
		buffer.refresh();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// The rectangle (4,0,4,4) covers both the new pixel, scaled to (4,2) 2x2, and the cursor
		// at (6,0) 2x2.
		assertTrue(repaints.toString(), repaints.contains(new Rectangle(4, 0, 4, 4)));
		assertEquals(0xFFAABBCC, paint(canvas, 4, 2, 0xFFAABBCC).getRGB(5, 3));
	}
}
