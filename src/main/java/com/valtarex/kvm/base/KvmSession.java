/*
 * Contract for a remote KVM session as seen by input handlers: connection lifecycle, accessors for
 * the display, keyboard and mouse endpoints, listener registration, a property store and raw
 * packet sending. The panel controller and its listeners use addListener, removeListener,
 * setConnected, handleFocus, getKeyboardHandler and getLogger.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.event.SessionListener;
import com.valtarex.kvm.base.util.Logger;

import java.awt.event.FocusEvent;
import java.io.IOException;

public interface KvmSession {
	public abstract void connect() throws IOException;

	public abstract void disconnect() throws IOException;

	public abstract KvmConnection getDisplay();

	public abstract FrameBuffer getMouseHandler();

	public abstract ByteWriter getKeyboardHandler();

	public abstract MouseTarget getTransport();

	public abstract void addListener(SessionListener listener);

	public abstract void removeListener(SessionListener listener);

	public abstract void refresh();

	public abstract void reconnect() throws IOException;

	public abstract void addFeature(KvmInputHandler handler);

	public abstract KvmInputHandler getFeature();

	public abstract MouseHandler getOptions();

	public abstract void setConnected(boolean connected);

	public abstract Object getProperty(String name);

	public abstract Integer getIntProperty(String name,
			Integer defaultValue);

	public abstract String getStringProperty(String name);

	public abstract void setProperty(String property, Object value);

	public abstract void setPropertyPair(String property, Object old,
			Object value);

	public abstract Logger getLogger();

	public abstract int sendPacket(int type, Object first,
			Object second) throws IOException;

	public abstract HandlerRegistry getConnectionInfo();

    public abstract void handleFocus(FocusEvent event);
}
