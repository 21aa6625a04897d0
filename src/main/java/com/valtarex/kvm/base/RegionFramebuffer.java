/*
 * Adds rectangle writes to Framebuffer, laying out rows with a stride of displayWidth. After
 * copying, each method grows the dirty region by the rectangle and refreshes at once when
 * autoRefresh is set.
 */
package com.valtarex.kvm.base;

public class RegionFramebuffer extends Framebuffer {

   public RegionFramebuffer() {
      this.flush();
   }

   /**
    * data holds the rectangle packed row by row, width entries per row; rows that would overrun
    * either array are skipped.
    */
   public void putRegion(final int x, final int y, final int width, final int height, final int[] data) {
      final boolean stopFlag = AbstractSession.stopFlag;
      for (int i = 0; i < height; ++i) {
         final int offset = (y + i) * this.displayWidth + x;
         if (offset >= 0 && width >= 0 && width <= this.pixels.length - offset && (long) i * width + width <= data.length) {
            System.arraycopy(data, i * width, this.pixels, offset, width);
         }
         if (stopFlag) {
            break;
         }
      }

      this.updateRegion.extend(x, y, x + width, y + height);
      if (this.autoRefresh) {
         this.refresh();
      }
   }

   /**
    * Unlike putRegion, data is a full frame with the same layout, so each row is read from the
    * same offset it is written to.
    */
   public void copyRegion(final int x, final int y, final int width, final int height, final int[] data) {
      final boolean stopFlag = AbstractSession.stopFlag;
      for (int i = 0; i < height; ++i) {
         final int offset = (y + i) * this.displayWidth + x;
         if (offset >= 0 && width >= 0 && width <= this.pixels.length - offset && width <= data.length - offset) {
            System.arraycopy(data, offset, this.pixels, offset, width);
         }
         if (stopFlag) {
            break;
         }
      }

      this.updateRegion.extend(x, y, x + width, y + height);
      if (this.autoRefresh) {
         this.refresh();
      }
   }
}
