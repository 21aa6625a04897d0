/*
 * Pushes changes accumulated on the owning VideoCanvas to the screen. Each run snapshots and
 * resets the shared dirty region under its lock, reports the region to the canvas, optionally
 * draws a debug overlay, then requests a full or partial repaint scaled by the canvas zoom. It
 * then clears the canvas's forced and queued flags and, if asked, wakes threads waiting on
 * refreshLock. Cursor coordinates for the overlay come from setCursorPosition.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.util.UpdateRegion;

import java.awt.Color;
import java.awt.Graphics;

class FrameRefreshTask implements Runnable
{
    /**
     * Snapshot reused across runs, so the shared dirty region only needs to be held briefly.
     */
    protected UpdateRegion region;
    protected int cursorX;
    protected int cursorY;
    final VideoCanvas owner;

    FrameRefreshTask(VideoCanvas owner)
    {
      this.owner = owner;
      this.region = new UpdateRegion();
    }

    public void run()
    {
      boolean flag = AbstractSession.stopFlag;
      try
      {
        this.owner.refreshCount+=1;

        // Copy and reset happen under one lock, so changes marked by other threads in between land
        // in the fresh region instead of being dropped.
        synchronized (this.owner.dirtyRegion)
        {
          this.region.copyFrom(this.owner.dirtyRegion);
          this.owner.dirtyRegion.set(this.owner.frameWidth, this.owner.frameHeight, 0, 0);
        }

        // Math.abs keeps width and height non-negative whichever corner coordinate is larger.
        int width = Math.abs(this.region.x2 - this.region.x1);
        int height = Math.abs(this.region.y2 - this.region.y1);

        if (!this.region.isEmpty())
          this.owner.onRegionUpdated(this.region.x1, this.region.y1, width, height);

        refresh:
        {
          // Debug overlay: outline of the last update and a cross at the cursor position
          if (((this.owner.showUpdateBounds) || (this.owner.showCursorMarker)) && (width > 0) && (height > 0) && (this.owner.overlayImage != null))
          {
            // The frame is copied at offset (1,1), and the cursor cross is drawn after
            // translate(1,1), so both share that offset; the outline rectangle is drawn before the
            // translate.
            Graphics graphics = this.owner.overlayImage.getGraphics();
            int imageWidth = this.owner.frameImage.getWidth(this.owner);
            int imageHeight = this.owner.frameImage.getHeight(this.owner);

            graphics.drawImage(this.owner.frameImage, 1, 1, imageWidth, imageHeight, null);

            if ((this.owner.showUpdateBounds) && (width > 0) && (height > 0))
            {
              graphics.setColor(Color.red);
              // The outline uses the decoder's own update region, not the snapshot taken above.
              UpdateRegion bounds = this.owner.decoder.getUpdateRegion();
              graphics.drawRect(bounds.x1, bounds.y1, bounds.getWidth() - 1, bounds.getHeight() - 1);
            }
            if (this.owner.showCursorMarker)
            {
              graphics.translate(1, 1);
              graphics.setColor(Color.red);
              // Four diagonal strokes run from 10 pixels out to one pixel short of the cursor,
              // leaving its centre clear; cursor (50,50) gives a stroke from (40,40) to (49,49).
              int left = this.cursorX - 10;
              int right = this.cursorX + 10;
              int top = this.cursorY - 10;
              int bottom = this.cursorY + 10;
              graphics.drawLine(left, top, this.cursorX - 1, this.cursorY - 1);
              graphics.drawLine(left, bottom, this.cursorX - 1, this.cursorY + 1);
              graphics.drawLine(right, top, this.cursorX + 1, this.cursorY - 1);
              graphics.drawLine(right, bottom, this.cursorX + 1, this.cursorY + 1);
            }
            this.owner.repaint();
            // stopFlag was read once at the start; when false the overlay path skips the repaint
            // below, when true it falls through to it as well.
            if (!flag) {
              break refresh;
            }
          }
          if ((this.owner.forceRepaint) || (!this.region.isEmpty()))
          {
            if ((this.owner.repaintAll) || (this.owner.sizeChanged) || (this.owner.fullRepaintPending))
            {
              this.owner.repaint();

              this.owner.fullRepaintPending = false;
              // With stopFlag set, a full repaint is still followed by the partial repaint below.
              if (!flag) {
                break refresh;
              }
            }
            // Region values are frame pixels multiplied by scale and truncated; with scale 1.5,
            // x1=10 and width 21 repaint from 15 with width 31.
            this.owner.repaint((int)(this.region.x1 * this.owner.scale), (int)(this.region.y1 * this.owner.scale), (int)(width * this.owner.scale), (int)(height * this.owner.scale));
          }
        }

        this.owner.forceRepaint = false;
        this.owner.refreshQueued = false;

        // Waiters are woken only when notifyOnRefresh is set; notifyAll runs inside synchronized
        // as Object requires.
        if (this.owner.notifyOnRefresh)
          synchronized (this.owner.refreshLock)
          {
            this.owner.refreshLock.notifyAll();
          }
      }
      catch (Throwable error)
      {
        error.printStackTrace();
      }
    }

    /**
     * Only read when showCursorMarker is on.
     */
    public void setCursorPosition(int x, int y)
    {
      this.cursorX = x;
      this.cursorY = y;
    }
}
