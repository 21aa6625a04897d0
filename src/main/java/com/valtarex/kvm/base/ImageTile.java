/*
 * Holds one tile of ARGB pixels with its size and origin, and paints it scaled by a zoom ratio.
 * setTile copies the data and drops any cached image. paint builds a BufferedImage from that copy
 * on first use and reuses it until the next setTile. As an ImageObserver, the tile adopts reported
 * widths and heights into both of its size pairs.
 */
package com.valtarex.kvm.base;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

public class ImageTile implements Paintable, ImageObserver {

   protected int tileX;
   protected int tileY;
   protected int originX;
   protected int originY;
   protected int tileWidth;
   protected int tileHeight;
   protected Image image;
   protected int[] pixelData;

   /**
    * -1 marks a size not yet known; imageUpdate keeps asking for updates while either value is -1.
    */
   public ImageTile() {
      this.tileX = -1;
      this.tileY = -1;
      this.tileWidth = -1;
      this.tileHeight = -1;
   }

   @Override
   public int getWidth() {
      return this.tileX;
   }

   @Override
   public int getHeight() {
      return this.tileY;
   }

   /**
    * The first length entries of data are copied, and paint needs at least tileWidth * tileHeight
    * of them. width and height become the values getWidth and getHeight return.
    */
   public void setTile(final int width, final int height, final int originX, final int originY, final int tileWidth, final int tileHeight, final int[] data, final int length) {
      this.tileX = width;
      this.tileY = height;
      this.tileWidth = tileWidth;
      this.tileHeight = tileHeight;
      this.originX = originX;
      this.originY = originY;
      this.pixelData = new int[length];
      System.arraycopy(data, 0, this.pixelData, 0, length);
      this.image = null;
   }

   @Override
   public void paint(final Graphics graphics, final int destX, final int destY, final int srcX, final int srcY, final double zoomRatio) {
      if (this.image == null) {
         final BufferedImage image = new BufferedImage(this.tileWidth, this.tileHeight, BufferedImage.TYPE_INT_ARGB);
         image.getRaster().setDataElements(0, 0, this.tileWidth, this.tileHeight, this.pixelData);
         this.image = image;
      }
      // Destination corners are scaled by zoomRatio, so destX 10, tileWidth 64 and ratio 1.5 span
      // x 15 to 111; the source corners are (srcX, srcY) and (tileWidth, tileHeight).
      graphics.drawImage(this.image, (int)(destX * zoomRatio), (int)(destY * zoomRatio), (int)((destX + this.tileWidth) * zoomRatio), (int)((destY + this.tileHeight) * zoomRatio), srcX, srcY, this.tileWidth, this.tileHeight, null);
   }

   @Override
   public boolean imageUpdate(final Image image, final int infoflags, final int x, final int y, final int width, final int height) {
      if ((infoflags & WIDTH) > 0) {
         this.tileX = (this.tileWidth = width);
      }
      if ((infoflags & HEIGHT) > 0) {
         this.tileY = (this.tileHeight = height);
      }
      if ((infoflags & ALLBITS) > 0) {
         this.tileWidth = width;
         this.tileX = width;
         this.tileHeight = height;
         this.tileY = height;
      }
      return this.tileX == -1 || this.tileY == -1;
   }
}
