package com.valtarex.kvm.base;

public class RegionFramebuffer extends Framebuffer {

   public RegionFramebuffer() {
      this.flush();
   }

   public void putRegion(final int n, final int n2, final int n3, final int n4, final int[] array) {
      final boolean stopFlag = AbstractSession.stopFlag;
      for (int i = 0; i < n4; ++i) {
         final int n5 = (n2 + i) * this.displayWidth + n;
         if (n5 >= 0 && n3 >= 0 && n3 <= this.pixels.length - n5 && (long) i * n3 + n3 <= array.length) {
            System.arraycopy(array, i * n3, this.pixels, n5, n3);
         }
         if (stopFlag) {
            break;
         }
      }

      this.updateRegion.extend(n, n2, n + n3, n2 + n4);
      if (this.autoRefresh) {
         this.refresh();
      }
   }

   public void copyRegion(final int n, final int n2, final int n3, final int n4, final int[] array) {
      final boolean stopFlag = AbstractSession.stopFlag;
      for (int i = 0; i < n4; ++i) {
         final int n5 = (n2 + i) * this.displayWidth + n;
         if (n5 >= 0 && n3 >= 0 && n3 <= this.pixels.length - n5 && n3 <= array.length - n5) {
            System.arraycopy(array, n5, this.pixels, n5, n3);
         }
         if (stopFlag) {
            break;
         }
      }

      this.updateRegion.extend(n, n2, n + n3, n2 + n4);
      if (this.autoRefresh) {
         this.refresh();
      }
   }
}
