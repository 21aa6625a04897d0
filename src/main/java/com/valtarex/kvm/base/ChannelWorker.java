/*
 * Runs a channel's read loop on its own thread. It first takes a packet through owner.stop(), then
 * repeats one of three steps. It idles on its own monitor while the owner is in state 103 with
 * nothing pending. It reads bytes continuously in state 101. In 103 with counts pending, it reads
 * exactly those counts, then announces the stream change and refreshes the frame buffer. A byte of
 * -4 makes the owner take its next packet, and in the continuous and pendingBytes reads a -1
 * throws IOException. Errors go to the owner's handleError, and on exit the state becomes 102 and
 * listeners get onStop.
 */
package com.valtarex.kvm.base;

import java.io.IOException;

class ChannelWorker extends Thread {

   /**
    * Set only by requestStop; the loop checks it once per pass.
    */
   boolean stopRequested;
   final Channel owner;

   public ChannelWorker(final Channel owner) {
      super(ChannelWorker.strings[2]);
      this.stopRequested = false;
      this.owner = owner;
   }

   /**
    * Marks the owner stopped, wakes run() if it is idling on this monitor, and interrupts any wait
    * or blocking read so the loop reaches its stopRequested check.
    */
   public void requestStop() {
      this.stopRequested = true;
      this.owner.state = 102;
      synchronized (this) {
         this.notifyAll();
      }
      this.interrupt();
   }

   @Override
   public void run() {
      final boolean stopFlag = AbstractSession.stopFlag;
      this.owner.session.getLogger().setStatus(ChannelWorker.strings[0]);
      // Blocks until the owner has a packet queued or is stopped, before any byte is read.
      this.owner.stop();
      while (!this.stopRequested) {
         try {
            // setMode, start and requestStop all notify this thread's monitor, which ends this
            // wait.
            if (this.owner.state == 103 && this.owner.pendingWrites == 0 && this.owner.pendingBytes == 0) {
               synchronized (this) {
                  this.wait();
               }
            }
            // Without a stream the worker drops back to idle, so it waits on the next pass.
            if (this.owner.currentStream == null) {
               this.owner.state = 103;
               if (!stopFlag) {
                  continue;
               }
            }
            if (this.owner.state == 101) {
               final int byte1 = this.owner.currentStream.readByte();
               counted:
               {
                  // -4 marks the end of the current packet
                  if (byte1 == -4) {
                     this.owner.stop();
                     if (!stopFlag) {
                        // After a packet boundary the -4 itself is not counted.
                        break counted;
                     }
                  }
                  if (byte1 == -1) {
                     throw new IOException(ChannelWorker.strings[1]);
                  }
                  // A byte of 5 with 3 bytes available adds 5 to lastBytes and 15 to bytesOut.
                  this.owner.lastBytes += byte1;
                  this.owner.bytesOut += byte1 * this.owner.currentStream.available();
               }
               if (!stopFlag) {
                  continue;
               }
            }
            if (this.owner.state == 103 && (this.owner.pendingWrites > 0 || this.owner.pendingBytes > 0)) {
               // Pending writes are taken and zeroed under this thread's monitor, so counts added
               // meanwhile are picked up in the next round.
               int pendingWrites = 0;
               while (true) {
                  synchronized (this) {
                     pendingWrites += this.owner.pendingWrites;
                     this.owner.pendingWrites = 0;
                  }
                  // The stream change is reported and the frame buffer refreshed only once both
                  // counts are spent.
                  if (pendingWrites == 0 && this.owner.pendingBytes == 0) {
                     this.owner.fireStreamChange(this.owner.currentStream);
                     this.owner.currentStream.getFrameBuffer().refresh();
                     break;
                  }
                  // Reads one byte per pending write with no end-of-stream check; a -4 still moves
                  // the owner to its next packet.
                  while (pendingWrites > 0) {
                     final int byte2 = this.owner.currentStream.readByte();
                     pendingWrites--;
                     if (byte2 == -4) {
                        this.owner.stop();
                        if (stopFlag) {
                           this.owner.lastBytes += byte2;
                           this.owner.bytesOut += byte2 * this.owner.currentStream.available();
                        }
                     } else {
                        this.owner.lastBytes += byte2;
                        this.owner.bytesOut += byte2 * this.owner.currentStream.available();
                     }
                     if (stopFlag) {
                        break;
                     }
                  }
                  // Nothing here lowers pendingBytes; the loop relies on
                  // ChannelAdapter.onPacketDone decrementing it as packets finish.
                  while (this.owner.pendingBytes > 0) {
                     final int byte3 = this.owner.currentStream.readByte();
                     if (byte3 == -4) {
                        this.owner.stop();
                        if (!stopFlag) {
                           continue;
                        }
                     }
                     if (byte3 == -1) {
                        throw new IOException(ChannelWorker.strings[1]);
                     }
                     this.owner.lastBytes += byte3;
                     this.owner.bytesOut += byte3 * this.owner.currentStream.available();
                  }
               }
            }
            continue;
         } catch (Throwable t) {
            t.printStackTrace();
            // Errors other than IOException keep the loop running; an IOException ends it.
            if (this.owner.handleError(t) && !stopFlag) {
               continue;
            }
         }
         break;
      }
      // Set even when the loop ends without requestStop, so isStopped() reports true afterwards.
      this.owner.state = 102;
      this.owner.fireStop();
   }

   private static final String[] strings;

   static {
      final String[] array = new String[3];
      array[0] = decode(")uZ\036 \017q\033\007!\030v^\002n\031iZ\002:\017y");
      array[1] = decode("/s_P!\014=H\004<\017|V");
      array[2] = decode(")uZ\036 \017ql\037<\001xI");
      strings = array;
   }

   // Reverses the XOR obfuscation applied to the embedded strings.
   private static String decode(final String text) {
      char[] chars = text.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 106;
               break;
            case 1:
               key = 29;
               break;
            case 2:
               key = 59;
               break;
            case 3:
               key = 112;
               break;
            default:
               key = 78;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
