/*
 * Contract for an input handler attached to a KVM session. It is bound to a session and a video
 * component, can be enabled, put into passthrough mode or detached, and records whether loading
 * failed.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.util.Logger;

public interface KvmInputHandler
{
  public abstract void setKVMSession(KvmSession session);

  public abstract void setupVideoPanel(ComponentProvider provider, Logger logger);

  public abstract void unregister();

  public abstract void setup(KvmSession session, ComponentProvider provider);
 
  public abstract void setPassthroughEnabled(ComponentProvider provider, boolean enabled);

  public abstract void setEnabled(boolean enabled);
	
  public abstract boolean isKeyboardAccessible();

  public abstract void setLoadFail(boolean loadFail);
  
  public abstract boolean isPassthroughEnabled();
}
