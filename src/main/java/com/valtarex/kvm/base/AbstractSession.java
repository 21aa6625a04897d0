/*
 * Holds the state shared by a KVM session: a property map whose changes are broadcast through
 * PropertyChangeSupport, a list of session listeners, and references to the connection, frame
 * buffer, input handlers and mouse target. Listener notices follow the session's life.
 * setFrameSource reports a new frame source and moves phase from 0 to 1. start moves phase to 2
 * and points the mouse handler at the transport. addFeature reports a viewer swap, and stop
 * reports closing. setOutput records the output stream and sets a static flag shared by every
 * session. Subclasses provide disconnect and the rest of KvmSession.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.event.SessionListener;
import com.valtarex.kvm.base.util.Logger;
import com.valtarex.kvm.base.util.LoggerFactory;

import java.awt.event.FocusEvent;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public abstract class AbstractSession implements KvmSession {

    protected int state;
    /**
     * Static, so one setOutput call marks output active for every session in the JVM. It starts
     * false and is never reset here.
     */
    public static boolean outputActive;
    protected HashMap properties = new HashMap();
    protected List listeners = new Vector();
    /**
     * Lifecycle marker: 0 on creation, 1 after the first setFrameSource, 2 once start runs.
     */
    protected int phase = 0;
    protected OutputStream output;
    /**
     * Milliseconds since the epoch, taken once when the class loads.
     */
    public static final Long startTime;
    protected boolean closed;
    protected PropertyChangeSupport propertyChangeSupport;
    // When set, listener loops stop after the first listener
    public static boolean stopFlag;
    private static final String[] strings;

    static {
        // Fills the strings table. Entry 2 names the output property. Entry 1 is a system property
        // key read by the constructor, and entry 0 names the property that stores its parsed
        // value. Entry 3 is the message addListener logs.
        String[] clone = new String[4];
        String str0 = "\000J\024\0170\042U\025\025:\003V";
        char[] chars0 = str0.toCharArray();
        for (int i = 0, n = chars0.length; i < n; i++) {
            int cx;
            switch (i % 5) {
                case 0: {
                    cx = chars0[i] ^ 109;
                    break;
                }
                case 1: {
                    cx = chars0[i] ^ 37;
                    break;
                }
                case 2: {
                    cx = chars0[i] ^ 97;
                    break;
                }
                case 3: {
                    cx = chars0[i] ^ 124;
                    break;
                }
                default: {
                    cx = chars0[i] ^ 85;
                }
            }
            chars0[i] = (char)cx;
        }
        String decoded0 = new String(chars0).intern();
        clone[0] = decoded0;

        String str1 = "\006S\014R8\002P\022\031\032\035Q\010\023;\036";
        char[] chars1 = str1.toCharArray();
        for (int i = 0, n = chars1.length; i < n; i++) {
            int cx;
            switch (i % 5) {
                case 0: {
                    cx = chars1[i] ^ 109;
                    break;
                }
                case 1: {
                    cx = chars1[i] ^ 37;
                    break;
                }
                case 2: {
                    cx = chars1[i] ^ 97;
                    break;
                }
                case 3: {
                    cx = chars1[i] ^ 124;
                    break;
                }
                default: {
                    cx = chars1[i] ^ 85;
                }
            }
            chars1[i] = (char)cx;
        }
        String decoded1 = new String(chars1).intern();
        clone[1] = decoded1;

        String str2 = "\002P\025\014 \031d\002\010<\033@";
        char[] chars2 = str2.toCharArray();
        for (int i = 0, n = chars2.length; i < n; i++) {
            int cx;
            switch (i % 5) {
                case 0: {
                    cx = chars2[i] ^ 109;
                    break;
                }
                case 1: {
                    cx = chars2[i] ^ 37;
                    break;
                }
                case 2: {
                    cx = chars2[i] ^ 97;
                    break;
                }
                case 3: {
                    cx = chars2[i] ^ 124;
                    break;
                }
                default: {
                    cx = chars2[i] ^ 85;
                }
            }
            chars2[i] = (char)cx;
        }
        String decoded2 = new String(chars2).intern();
        clone[2] = decoded2;

        String str3 = "!L\022\0100\003@\023\1344\001W\004\0351\024\005\023\0312\004V\025\031'\010A";
        char[] chars3 = str3.toCharArray();
        for (int i = 0, n = chars3.length; i < n; i++) {
            int cx;
            switch (i % 5) {
                case 0: {
                    cx = chars3[i] ^ 109;
                    break;
                }
                case 1: {
                    cx = chars3[i] ^ 37;
                    break;
                }
                case 2: {
                    cx = chars3[i] ^ 97;
                    break;
                }
                case 3: {
                    cx = chars3[i] ^ 124;
                    break;
                }
                default: {
                    cx = chars3[i] ^ 85;
                }
            }
            chars3[i] = (char)cx;
        }
        String decoded3 = new String(chars3).intern();
        clone[3] = decoded3;

        strings = clone;

        outputActive = false;
        startTime = System.currentTimeMillis();
    }

    /**
     * Indexed by getWindow; a key out of range throws IndexOutOfBoundsException.
     */
    protected ArrayList windows = new ArrayList();
    protected FrameBuffer frameBuffer;
    protected MouseHandler mouseHandler;
    protected Logger logger = LoggerFactory.getLogger();
    protected ByteWriter inputHandler;
    protected KvmInputHandler viewer;
    protected KvmConnection connection;
    protected boolean ready = false;
    protected boolean paused = false;
    protected MouseTarget mouseTarget;

    public AbstractSession() {
        // Must exist before the first setProperty, which fires its change through it.
        propertyChangeSupport = new PropertyChangeSupport(this);
        // Starts the output property at FALSE, and setOutput later switches it to TRUE. No
        // listener can be registered yet, so this change reaches nobody.
        setProperty(strings[2], Boolean.FALSE);
        String mouseOptionsRaw = System.getProperty(strings[1]);

        if (mouseOptionsRaw != null) {
            // Boolean.valueOf yields true only for "true" in any case, so " TRUE " gives true and
            // "yes" gives false.
            Boolean result = Boolean.valueOf(mouseOptionsRaw.trim());
            setProperty(strings[0], result);
        }
    }

    public void addListener(SessionListener l) {
        // A listener joins both the local list and the PropertyChangeSupport once. A repeat add is
        // not stored again and is logged instead. With stopFlag set, the log line is also written
        // on a first add.
        if (!listeners.contains(l)) {
            propertyChangeSupport.addPropertyChangeListener(l);
            listeners.add(l);
            if (!stopFlag) {
                return;
            }
        }
        getLogger().log(strings[3]);
    }

    public void removeListener(SessionListener l) {
        // Removes the listener from both places, so it gets neither session events nor property
        // changes.
        listeners.remove(l);
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    public PacketListener getWindow(int key) {
        return (PacketListener) windows.get(key);
    }

    public void start() {
        boolean b = stopFlag;
        phase = 2;
        // Points mouse input at the current transport before listeners hear of the start. A null
        // mouseHandler skips this step.
        if (mouseHandler != null) {
            mouseHandler.setTarget(getTransport());
        }
        for (int i = 0; i < listeners.size(); ++i) {
            SessionListener listener = (SessionListener) listeners.get(i);
            listener.onSessionStart(this);
            if (b) {
                break;
            }
        }
    }

    public void stop() {
        boolean b = stopFlag;
        // Only notifies listeners; phase and the stored references stay as they are.
        for (int i = 0; i < listeners.size(); ++i) {
            SessionListener listener = (SessionListener) listeners.get(i);
            listener.onSessionClosed(this);
            if (b) {
                break;
            }
        }
    }

    public void viewerChanged(KvmInputHandler oldHandler, KvmInputHandler newHandler) {
        boolean b = stopFlag;
        for (int i = 0; i < listeners.size(); ++i) {
            SessionListener listener = (SessionListener) listeners.get(i);
            listener.onFeatureSwitched(this, oldHandler, newHandler);
            if (b) {
                break;
            }
        }
    }

    public void handleFocus(FocusEvent event) {
    }

    public void reconnect() throws IOException {
    }

    public void refresh() {
        // Drops the frame buffer and the connection. Until they are set again, flushConnection and
        // setFrameSource throw NullPointerException.
        frameBuffer = null;
        connection = null;
    }

    public KvmConnection getDisplay() {
        return connection;
    }

    public FrameBuffer getMouseHandler() {
        return frameBuffer;
    }

    public abstract void disconnect() throws IOException;

    public void flushConnection() {
        connection.flush();
    }

    public void setFrameSource(FrameSource handler) {
        // Requires a connection. The phase moves only from 0 to 1, so a call after start keeps
        // phase 2.
        connection.setFrameSource(handler);
        if (phase == 0) {
            phase = 1;
        }
        notifyFrameSource(handler);
    }

    public ByteWriter getKeyboardHandler() {
        return inputHandler;
    }

    public MouseTarget getTransport() {
        return mouseTarget;
    }

    public void notifyFrameSource(FrameSource handler) {
        boolean b = stopFlag;
        for (int i = 0; i < listeners.size(); ++i) {
            SessionListener listener = (SessionListener) listeners.get(i);
            listener.onSessionUpdate(this, handler);
            if (b) {
                break;
            }
        }
    }

    public void setOutput(OutputStream out) throws IOException {
        // A null stream only marks the session closed. The exception is when stopFlag is set: then
        // the steps below run with null.
        if (out == null) {
            closed = true;
            if (!stopFlag) {
                return;
            }
        }
        output = out;
        outputActive = true;
        closed = false;
        // Fires a change from FALSE to TRUE the first time. PropertyChangeSupport sends no event
        // when the stored value is already TRUE.
        setProperty(strings[2], Boolean.TRUE);
    }

    public void addFeature(KvmInputHandler viewer) {
        KvmInputHandler oldViewer = this.viewer;
        this.viewer = viewer;
        // The new viewer is bound to this session before listeners hear of the swap. The old
        // viewer may be null on the first call; the new one must not be.
        viewer.setKVMSession(this);
        viewerChanged(oldViewer, viewer);
    }

    public KvmInputHandler getFeature() {
        return viewer;
    }

    public MouseHandler getOptions() {
        return mouseHandler;
    }

    public void setProperty(String name, Object val) {
        // Keeps the old value so listeners receive both old and new. PropertyChangeSupport sends
        // nothing when the two are equal and non-null.
        Object old = properties.get(name);
        properties.put(name, val);
        setPropertyPair(name, old, val);
    }

    public void storeProperty(String name, Object val) {
        // Stores the value without firing any property change.
        properties.put(name, val);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public String getStringProperty(String name) {
        Object obj = properties.get(name);
        return obj == null ? null : obj.toString();
    }

    public Integer getIntProperty(String name, Integer def) {
        Object obj = properties.get(name);
        // A missing key gives def, and an Integer is returned as it is. Anything else is parsed
        // from its trimmed text: " 42 " gives 42, while "4.2" throws NumberFormatException.
        return obj == null ? def :
                    obj instanceof Integer ? (Integer) obj :
                    Integer.valueOf(obj.toString().trim());
    }

    public void setPropertyPair(String name, Object old, Object val) {
        // Fires a change without touching the map, so getProperty still returns the old value.
        propertyChangeSupport.firePropertyChange(name, old, val);
    }

    public Logger getLogger() {
        return logger;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
