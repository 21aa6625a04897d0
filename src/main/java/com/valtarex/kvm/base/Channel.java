/*
 * Drives a KVM stream connection. Frame sources are kept in a list, and the first one added
 * becomes the stream a ChannelWorker thread reads from. FrameData packets queued by setHandler are
 * taken one at a time by stop(), which blocks until the queue has an entry. The int state is
 * shared with the worker: 100 after construction, 101 while the worker reads bytes continuously,
 * 103 while it idles until pending counts give it work, and 102 once stopped. connect() or start()
 * must run before setMode, which locks on the worker. Listeners hear of starts, stream changes and
 * stops, and counters track packets and bytes.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.common.ConnectionListener;
import com.valtarex.kvm.base.protocol.AbstractKvmPacket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Channel implements KvmConnection {

   int state;
   protected KvmSession session;
   protected ArrayList handlers;
   protected FrameSource currentStream;
   protected ChannelWorker worker;
   protected List listeners;
   /**
    * Queue of FrameData waiting to be taken by stop(); it is also the monitor on which stop()
    * waits and setHandler notifies.
    */
   protected Vector pendingPackets;
   public int packetCount;
   protected int readCount;
   protected long bytesIn;
   protected long bytesOut;
   protected long lastBytes;
   protected Object readLock;
   protected FrameData currentPacket;
   protected Object waitLock;
   /**
    * Counts the worker consumes while in state 103, one byte read per unit; setMode raises
    * pendingBytes, and each finished packet lowers it by one through ChannelAdapter.
    */
   protected int pendingWrites;
   protected int pendingBytes;
   protected ChannelListener callback;
   protected int errorCount;
   protected boolean flushing;

   public Channel(final KvmSession session) {
      final boolean stopFlag = AbstractSession.stopFlag;
      this.state = 100;
      this.handlers = new ArrayList();
      this.listeners = new Vector();
      this.pendingPackets = new Vector();
      this.packetCount = 0;
      this.readCount = 0;
      this.bytesIn = 0L;
      this.bytesOut = 0L;
      this.lastBytes = 0L;
      this.readLock = new Object();
      this.waitLock = new Object();
      this.pendingWrites = 0;
      this.pendingBytes = 0;
      // The adapter is registered on the session's mouse handler, so packet-done callbacks update
      // this channel's counters.
      this.callback = new ChannelAdapter(this);
      this.errorCount = 0;
      this.flushing = false;
      this.session = session;
      this.session.getMouseHandler().addListener(this.callback);
      // When AbstractKvmPacket.switchCount is non-zero, the shared static stopFlag is flipped from
      // the value captured on entry.
      if (AbstractKvmPacket.switchCount != 0) {
         AbstractSession.stopFlag = !stopFlag;
      }
   }

   public int getCount() {
      return this.packetCount;
   }

   /**
    * Returns bytesIn, the sum of getLength() over the packets taken by stop().
    */
   public long getTimeout() {
      return this.bytesIn;
   }

   /**
    * Returns bytesOut, which the worker raises by byte value times available() and setTimeout
    * raises directly.
    */
   public long getStartTime() {
      return this.bytesOut;
   }

   /**
    * Returns readCount, the number of packets taken by stop().
    */
   public int getState() {
      return this.readCount;
   }

   public KvmSession getSession() {
      return this.session;
   }

   /**
    * Zeroes the counters but leaves the queue, the current packet and the state untouched.
    */
   public void reset() {
      this.packetCount = 0;
      this.bytesIn = 0L;
      this.bytesOut = 0L;
      this.readCount = 0;
      this.lastBytes = 0L;
   }

   public FrameData getDefaultHandler() {
      return this.currentPacket;
   }

   /**
    * Only the first source added becomes the worker's stream; later ones are reachable only
    * through getStream. Each source is bound to this channel and the mouse handler and takes the
    * current reading flag.
    */
   public void setFrameSource(final FrameSource source) {
      this.handlers.add(source);
      if (this.currentStream == null) {
         this.currentStream = source;
      }
      source.setConnection(this);
      source.setFrameBuffer(this.session.getMouseHandler());
      source.setReading(this.flushing);
   }

   public FrameSource getStream(final int index) {
      return (FrameSource) this.handlers.get(index);
   }

   /**
    * Stores the flag so sources added later inherit it, then pushes it to the registered sources.
    */
   public void setSecure(final boolean reading) {
      final boolean stopFlag = AbstractSession.stopFlag;
      this.flushing = reading;
      for (int i = 0; i < this.handlers.size(); ++i) {
         this.getStream(i).setReading(reading);
         if (stopFlag) {
            break;
         }
      }
   }

   public void addListener(final ConnectionListener l) {
      this.listeners.add(l);
   }

   public void fireStart() {
      final boolean stopFlag = AbstractSession.stopFlag;
      for (int i = 0; i < this.listeners.size(); ++i) {
         ((ConnectionListener) this.listeners.get(i)).onStart(this);
         if (stopFlag) {
            break;
         }
      }
   }

   public void fireStreamChange(final FrameSource frameSource) {
      final boolean stopFlag = AbstractSession.stopFlag;
      for (int i = 0; i < this.listeners.size(); ++i) {
         ((ConnectionListener) this.listeners.get(i)).onStreamChange(this, frameSource);
         if (stopFlag) {
            break;
         }
      }
   }

   public void fireStop() {
      final boolean stopFlag = AbstractSession.stopFlag;
      for (int i = 0; i < this.listeners.size(); ++i) {
         ((ConnectionListener) this.listeners.get(i)).onStop(this);
         if (stopFlag) {
            break;
         }
      }
   }

   /**
    * Synchronizes on the worker, so one must already exist; notifyAll wakes a worker idling in
    * state 103 so it reads the added bytes.
    */
   public void setMode(final int count) {
      synchronized (this.worker) {
         this.pendingBytes += count;
         this.worker.notifyAll();
      }
   }

   public boolean isStopped() {
      return this.state == 102;
   }

   /**
    * Does nothing when a worker exists and the state is 101 or 103. Otherwise any old worker is
    * stopped and given up to 200 ms to end, and a new one starts in the idle state 103.
    */
   public void connect() {
      if (this.worker != null && !this.isStopped() && this.state != 100) {
         return;
      }
      if (this.worker != null) {
         this.worker.requestStop();
         try {
            this.worker.join(200L);
         } catch (Exception ex) {
         }
      }
      this.worker = new ChannelWorker(this);
      this.state = 103;
      this.worker.start();
      // Gives the new thread a chance to run before listeners are told of the start.
      Thread.yield();
      this.fireStart();
   }

   /**
    * Switches to the idle state without touching the worker and reports it to listeners as a
    * start.
    */
   public void disconnect() {
      this.state = 103;
      this.fireStart();
   }

   /**
    * Ends the worker: requestStop sets state 102, and the interrupt breaks any wait in stop() or a
    * blocking read.
    */
   public void flush() {
      if (this.worker != null) {
         this.worker.requestStop();
         this.worker.interrupt();
      }
   }

   /**
    * An idle worker is switched to 101 under its own monitor, so its wait ends and it starts
    * reading. With no worker, or one in another state, a new worker starts in 101, and listeners
    * get onStart twice on that path.
    */
   public void start() {
      if (this.state == 101) {
         return;
      }
      if (this.worker != null && this.state == 103) {
         synchronized (this.worker) {
            this.state = 101;
            this.worker.notifyAll();
         }
         if (!AbstractSession.stopFlag) {
            this.fireStart();
            return;
         }
      }
      this.worker = new ChannelWorker(this);
      this.state = 101;
      this.worker.start();
      this.fireStart();
      this.fireStart();
   }

   /**
    * Returning true lets the worker loop go on; an IOException such as end of stream returns false
    * and ends the worker.
    */
   protected boolean handleError(final Throwable t) {
      t.printStackTrace();
      return !(t instanceof IOException);
   }

   public FrameData findHandler(final Class clazz) {
      return this.session.getConnectionInfo().findHandler(clazz);
   }

   /**
    * Queues a packet and wakes stop() if it is waiting for one.
    */
   public void setHandler(final FrameData frameData) {
      synchronized (this.pendingPackets) {
         this.pendingPackets.addElement(frameData);
         this.pendingPackets.notifyAll();
      }
   }

   /**
    * Hands the current packet back to the connection info, then blocks until the queue has a
    * packet or the state becomes 102. Each empty round sets a property pair, wakes setLevel
    * callers and waits at most one second, so a stop is seen within about a second.
    */
   public void stop() {
      boolean stopFlag = AbstractSession.stopFlag;
      if (this.currentPacket != null) {
         this.session.getConnectionInfo().setHandler(this.currentPacket);
      }
      while (this.pendingPackets.size() == 0) {
         this.session.setPropertyPair(Channel.strings, null, Channel.strings);
         if (this.state == 102) {
            this.currentPacket = null;
            return;
         }
         synchronized (this.waitLock) {
            this.waitLock.notifyAll();
         }
         try {
            synchronized (this.pendingPackets) {
               this.pendingPackets.wait(1000L);
            }
         } catch (InterruptedException ex) {
            // An interrupt only restarts the wait; the state check at the top of the loop decides
            // whether to give up.
            if (!stopFlag) {
               continue;
            }
            break;
         }
      }
      // Takes the oldest packet, then wakes threads waiting on readLock and counts the packet and
      // its length.
      synchronized (this.pendingPackets) {
         this.currentPacket = (FrameData) this.pendingPackets.remove(0);
      }
      synchronized (this.readLock) {
         this.readLock.notifyAll();
      }
      ++this.readCount;
      this.bytesIn += this.currentPacket.getLength();
   }

   /**
    * Blocks the caller for up to timeout ms, but only while packets are queued; stop() notifies
    * waitLock each time it finds the queue empty. A timeout of 0 waits with no limit, as
    * Object.wait does.
    */
   public void setLevel(final int timeout) {
      synchronized (this.waitLock) {
         try {
            if (this.pendingPackets.size() != 0) {
               this.waitLock.wait(timeout);
            }
         } catch (Throwable t) {
            t.printStackTrace();
         }
      }
   }

   public void setTimeout(final long timeout) {
      this.bytesOut += timeout;
   }

   /**
    * Constant passed as both key and value to the session's setPropertyPair on each idle round of
    * stop().
    */
   private static final String strings;

   static {
      strings = decode("7P\013\005'.V$\036<\020P\001\032+4");
   }

   // Reverses the XOR obfuscation applied to the embedded string.
   private static String decode(final String text) {
      char[] chars = text.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 64;
               break;
            case 1:
               key = 49;
               break;
            case 2:
               key = 98;
               break;
            case 3:
               key = 113;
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
