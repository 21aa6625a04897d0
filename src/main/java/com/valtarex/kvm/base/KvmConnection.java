/*
 * Declares a session's connection contract: lifecycle, frame source binding, handler lookup,
 * timeouts, counts and state.
 */
package com.valtarex.kvm.base;

public interface KvmConnection {
	/**
	 * Interface fields are public static final. new Boolean makes instances that are not == to
	 * Boolean.FALSE or Boolean.TRUE.
	 */
	Boolean FALSE_VALUE = new Boolean(false);
	Boolean TRUE_VALUE = new Boolean(true);
	void setFrameSource(FrameSource handler);
	KvmSession getSession();
	void setMode(int count);
	void connect();
	void disconnect();
	void flush();
	void setSecure(boolean b);
	void start();
	FrameData findHandler(Class handlerClass);
	void stop();
	void setHandler(FrameData handler);
	FrameData getDefaultHandler();
	void setLevel(int timeout);
	long getTimeout();
	void setTimeout(long timeout);
	long getStartTime();
	int getState();
	int getCount();
	void reset();
	
}
