/*
 * Callbacks for a KvmConnection starting, stopping and switching to another FrameSource.
 */
package com.valtarex.kvm.base.common;

import com.valtarex.kvm.base.FrameSource;
import com.valtarex.kvm.base.KvmConnection;

public interface ConnectionListener {
	void onStart(KvmConnection connection);

	void onStreamChange(KvmConnection connection, FrameSource source);

	void onStop(KvmConnection connection);
}
