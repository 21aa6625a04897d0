package com.valtarex.kvm.base;

class ChannelAdapter implements ChannelListener {

   final Channel owner;

   ChannelAdapter(final Channel owner) {
      this.owner = owner;
   }

   @Override
   public void onPacketDone() {
      final Channel owner = this.owner;
      ++owner.packetCount;
      if (this.owner.pendingBytes > 0) {
         final Channel owner2 = this.owner;
         --owner2.pendingBytes;
      }
   }

   @Override
   public void onStart() {
   }

   @Override
   public void onRegion(final int n, final int n2, final int n3, final int n4) {
   }

   @Override
   public void onSizeChanged(final int n, final int n2) {
   }
}
