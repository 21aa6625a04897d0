/*
 * Keeps the screen as an int array of ARGB pixels, reset to opaque black, 0xFF000000. Decoders
 * write through a cursor, position, inherited from AbstractFrameBuffer. Single pixels, runs of one
 * colour, copies of earlier pixels and whole arrays all land at the cursor, are clipped to the
 * array end, mark the written range dirty and advance the cursor. With autoFlush set, the first
 * write after position is -1 takes the lock, and each write then checks resetIfFull. Rectangle
 * copies and checksums over the first pixelCount pixels round out the buffer.
 */
package com.valtarex.kvm.base;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.util.Arrays;

public class Framebuffer extends AbstractFrameBuffer {

   protected int[] pixels;
   protected int[] rowBuffer = new int[0x400];

   /**
    * Starts at 820 x 620, that is 508,400 pixels, all black.
    */
   public Framebuffer() {
      this.setSize(820, 620);
      this.flush();
   }

   @Override
   public void setSize(int width, int height) {
      // Reallocates only when a dimension changes or the buffer has never been sized. A dimension
      // above 2000, as in 2560 x 1440, prints a warning and leaves the old array in place, yet
      // super.setSize still records the new size.
      if (width != this.width || height != this.height || !this.sized) {
         if (width > 0x7d0 || height > 0x7d0) {
            System.out.println(strings[1] + width + "x" + height);
            if (AbstractSession.stopFlag) {
               this.pixels = new int[width * height];
               final int color = Color.black.getRGB() & ~0xffffff;
               Arrays.fill(this.pixels, color);
            }
         } else {
            this.pixels = new int[width * height];
            final int color = Color.black.getRGB() & ~0xffffff;
            Arrays.fill(this.pixels, color);
         }
      }
      super.setSize(width, height);
   }

   /**
    * Blackens every pixel and asks for a full repaint.
    */
   public void flush() {
      final int color = Color.black.getRGB() & ~0xffffff;
      Arrays.fill(this.pixels, color);
      this.repaint(true);
   }

   @Override
   public ColorModel getColorModel() {
      return ColorModel.getRGBdefault();
   }

   public void setDepth(final int pixel) {
      // A position of -1 means no write run is open, so the cursor starts at 0, with the lock
      // taken first when autoFlush is on.
      if (this.position == -1) {
         if (this.autoFlush) {
            this.lock();
            this.position = 0;
            if (AbstractSession.stopFlag) {
               this.position = 0;
            }
         } else {
            this.position = 0;
         }
      }
      // Out-of-range writes are dropped, but the cursor still advances and one pixel is marked
      // dirty.
      if (this.position >= 0 && this.position < this.pixels.length) {
         this.pixels[this.position] = pixel;
      }
      this.position++;
      if (this.autoFlush) {
         this.resetIfFull();
      }
      this.markRangeDirty(1);
   }

   /**
    * Copies count pixels from index offset to the cursor. The copy runs forward one pixel at a
    * time, so an overlapping source repeats a pattern: with offset equal to position - 1, the run
    * fills with the pixel just before the cursor.
    */
   public void setOffset(final int offset, int count) {
      final boolean stopFlag = AbstractSession.stopFlag;
      if (this.position < 0 || offset < 0 || this.position > this.pixels.length) {
         return;
      }
      // Both ends are clipped to the array: with 100 pixels, position 90 and count 20, count
      // becomes 10.
      if (offset + count >= this.pixels.length) {
         count = this.pixels.length - offset;
      }
      if (this.position + count >= this.pixels.length) {
         count = this.pixels.length - this.position;
      }
      int j = 0;
      while (j < count) {
         this.pixels[this.position + j] = this.pixels[offset + j];
         ++j;
         if (stopFlag) {
            break;
         }
      }
      this.markRangeDirty(count);
      this.position += count;
      if (this.autoFlush) {
         this.resetIfFull();
      }
   }

   /**
    * Fills count pixels at the cursor with one colour, and does nothing when the cursor is at or
    * past the end. With 100 pixels, position 95 and count 10, only 5 are filled and the cursor
    * moves to 100.
    */
   public void setScale(final int color, final int count) {
      if (this.position >= this.pixels.length) {
         return;
      }
      int length = count;
      if (this.position + count >= this.pixels.length) {
         length = this.pixels.length - this.position;
      }
      if (length > 0 && this.position >= 0 && length <= this.pixels.length) {
         Arrays.fill(this.pixels, this.position, this.position + length, color);
         this.markRangeDirty(length);
         this.position += length;
         if (this.autoFlush) {
            this.resetIfFull();
         }
      }
   }

   // Copies length pixels from sourcePos to the run that starts at (targetX, targetY), last to first when direction < 0
   public int copyRegion(final int sourcePos, final int targetX, final int targetY, int length, final int blitType, final int direction) {
      // The length is clipped so that neither the source run nor the target run passes the array
      // end. Copying back to front (direction < 0) keeps an overlapping source intact when the
      // target lies after it.
      final int target = targetY * this.width + targetX;
      length = Math.min(length, this.pixels.length - Math.max(sourcePos, target));
      if (sourcePos < 0 || target < 0 || length <= 0) {
         return 0;
      }
      for (int i = 0; i < length; ++i) {
         final int j = direction >= 0 ? i : length - 1 - i;
         this.pixels[target + j] = this.pixels[sourcePos + j];
      }
      // Marks whole rows dirty, from targetY to the row after the last pixel written: with width
      // 800, target 1610 and length 1000, the last index 2609 is in row 3, so the bottom bound is
      // 4.
      this.updateRegion.extend(0, targetY, this.width, (target + length - 1) / this.width + 1);
      return length;
   }

   /**
    * Out-of-range indexes read as 0.
    */
   public int getPixelAt(final int index) {
      if (index >= 0 && index < this.pixels.length) {
         return this.pixels[index];
      }
      return 0;
   }

   public Object getPixels() {
      return this.pixels;
   }

   /**
    * Writes a whole array at the cursor after opening a run as setDepth does. The copy is clipped
    * at the array end, yet the dirty range and the cursor advance by the full source length.
    */
   public void fillPixels(final int[] source) {
      if (this.position == -1) {
         if (this.autoFlush) {
            this.lock();
            this.position = 0;
            if (AbstractSession.stopFlag) {
               this.position = 0;
            }
         } else {
            this.position = 0;
         }
      }
      if (this.position < this.pixels.length) {
         if (this.position >= 0) {
            int length = source.length;
            if (this.position + source.length >= this.pixels.length) {
               length = this.pixels.length - this.position;
            }
            try {
               System.arraycopy(source, 0, this.pixels, this.position, length);
            } catch (RuntimeException ex) {
            }
         }
         this.markRangeDirty(source.length);
         this.position += source.length;
         if (this.autoFlush) {
            this.resetIfFull();
         }
      }
   }

   // Sums the masked and shifted colour components of all non-black pixels, kept to 16 bits.
   public int checksum(final int redMask, final int greenMask, final int blueMask, int redShift, int greenShift, int blueShift) {
      final boolean stopFlag = AbstractSession.stopFlag;
      int sum = 0;
      int i = 0;
      while (i < this.pixelCount) {
         final int pixel = this.pixels[i] & 0xFFFFFF;
         if (pixel != 0) {
            // Because + binds tighter than &, the running sum is cut to 16 bits after each add.
            // With masks 0xFF0000, 0xFF00 and 0xFF and shifts 16, 8 and 0, pixel 0x123456 adds
            // 0x12 | 0x34 | 0x56 = 0x76.
            sum = sum + ((pixel & redMask) >> redShift | (pixel & greenMask) >> greenShift | (pixel & blueMask) >> blueShift) & 0xFFFF;
         }
         ++i;
         if (stopFlag) {
            break;
         }
      }
      return sum;
   }

   /**
    * Treats the low 24 bits of each of the first pixelCount pixels as an index into array and sums
    * the entries, kept to 16 bits; an index past the array's end is printed instead of summed.
    */
   public int readShorts(final short[] array) {
      final boolean stopFlag = AbstractSession.stopFlag;
      int sum = 0;
      int i = 0;
      while (i < super.pixelCount) {
         final int pixel = this.pixels[i] & 0xFFFFFF;
         if (pixel < array.length) {
            sum = sum + array[pixel & 0xFFFFFF] & 0xFFFF;
         }
         if (pixel >= array.length || stopFlag) {
            System.out.println(Framebuffer.strings[0] + pixel);
         }
         ++i;
         if (stopFlag) {
            break;
         }
      }
      return sum;
   }

   private static final String[] strings;

   static {
      String[] decoded = new String[2];
      decoded[0] = decode("Mv\007a{=p\012p7ry_vvsx\032>7");
      decoded[1] = decode("[m\036ir=l\026~r=k\020k7q~\015cr'?");
      strings = decoded;
   }

   // Reverses the XOR obfuscation applied to the embedded strings.
   private static String decode(final String text) {
      char[] chars = text.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 29;
               break;
            case 1:
               key = 31;
               break;
            case 2:
               key = 127;
               break;
            case 3:
               key = 4;
               break;
            default:
               key = 23;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
