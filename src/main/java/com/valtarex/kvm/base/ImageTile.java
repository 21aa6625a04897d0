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

   public void setTile(final int x, final int y, final int width, final int height, final int tileWidth, final int tileHeight, final int[] data, final int length) {
      this.tileX = x;
      this.tileY = y;
      this.tileWidth = tileWidth;
      this.tileHeight = tileHeight;
      this.originX = width;
      this.originY = height;
      this.pixelData = new int[length];
      System.arraycopy(data, 0, this.pixelData, 0, length);
      this.image = null;
   }

   @Override
   public void paint(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final double n5) {
      final int n6 = this.tileWidth;
      final int n7 = this.tileHeight;
      if (this.image == null) {
         final BufferedImage image = new BufferedImage(n6, n7, 2);
         image.getRaster().setDataElements(0, 0, n6, n7, this.pixelData);
         this.image = image;
      }
      graphics.drawImage(this.image, (int)(n * n5), (int)(n2 * n5), (int)((n + n6) * n5), (int)((n2 + n7) * n5), n3, n4, this.tileWidth, this.tileHeight, null);
   }

   @Override
   public boolean imageUpdate(final Image image, final int n, final int n2, final int n3, final int n4, final int n5) {
      if ((n & 0x1) > 0) {
         this.tileX = (this.tileWidth = n4);
      }
      if ((n & 0x2) > 0) {
         this.tileY = (this.tileHeight = n5);
      }
      if ((n & 0x20) > 0) {
         this.tileWidth = n4;
         this.tileX = n4;
         this.tileHeight = n5;
         this.tileY = n5;
      }
      return this.tileX == -1 || this.tileY == -1;
   }
}
