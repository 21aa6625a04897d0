/*
 * Listener that Channel registers on the session's mouse handler. Each finished packet raises the
 * owner's packetCount and uses up one pendingBytes unit without going below zero; the other
 * callbacks do nothing.
 */
package com.valtarex.kvm.base;

class ChannelAdapter implements ChannelListener {

   final Channel owner;

   ChannelAdapter(final Channel owner) {
      this.owner = owner;
   }

   @Override
   public void onPacketDone() {
      ++this.owner.packetCount;
      if (this.owner.pendingBytes > 0) {
         --this.owner.pendingBytes;
      }
   }

   @Override
   public void onStart() {
   }

   @Override
   public void onRegion(final int x1, final int y1, final int x2, final int y2) {
   }

   @Override
   public void onSizeChanged(final int width, final int height) {
   }
}
