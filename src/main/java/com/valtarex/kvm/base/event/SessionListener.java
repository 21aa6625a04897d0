/*
 * Callbacks for a session starting, closing, updating from a FrameSource and switching input
 * handler. As a PropertyChangeListener it also receives property change events.
 */
package com.valtarex.kvm.base.event;

import com.valtarex.kvm.base.FrameSource;
import com.valtarex.kvm.base.KvmInputHandler;
import com.valtarex.kvm.base.KvmSession;

import java.beans.PropertyChangeListener;

public interface SessionListener extends PropertyChangeListener {
	void onSessionStart(KvmSession session);

	void onSessionClosed(KvmSession session);

	void onSessionUpdate(KvmSession session, FrameSource source);

	void onFeatureSwitched(KvmSession session, KvmInputHandler oldHandler, KvmInputHandler newHandler);
}
