/*
 * Default input handler that hooks a key listener and a focus listener onto the video panel and a
 * listener onto the session. All three are built in the constructor and read this object's fields.
 * setup binds the session first, then the panel, using the session's logger. unregister detaches
 * the panel listeners and sets the flag that makes the focus handler ignore later events.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.keyboard.KeyMapper;
import com.valtarex.kvm.base.util.Logger;

import java.awt.Component;
import java.awt.event.FocusListener;

public class KvmPanelController
  implements KvmInputHandler
{
  /**
   * Checked by KeyHandler before sending keys; set back to true whenever the session reports a
   * start.
   */
  protected boolean enabled = true;

  protected boolean passthroughEnabled = false;
  protected boolean unregistered = false;

  protected KvmSession session;
  protected KeyHandler keyListener;
  protected Component panel;
  protected KeyMapper keyMapper;
  protected PanelSessionListener sessionListener;
  protected FocusListener focusListener;
  /**
   * 0 means the standard key mapping in KeyHandler; any other value selects the alternate one.
   */
  protected int keyMode = 0;

  private boolean loadFailed = false;

  public KvmPanelController()
  {
    this.keyListener = new KeyHandler(this);
    this.focusListener = new FocusHandler(this);
    this.sessionListener = new PanelSessionListener(this);

    this.unregistered = false;
  }

  public void setEnabled(boolean enabled)
  {    
    this.enabled = enabled;
  }

  public void setPassthroughEnabled(ComponentProvider provider,
    boolean enabled)
  {
    this.passthroughEnabled = enabled;
  }

  public void setKVMSession(KvmSession session)
  {
    // Detaching from the previous session keeps it from still notifying this controller; a null
    // session is not accepted, since addListener dereferences it.
    if (this.session != null) {
      this.session.removeListener(this.sessionListener);
    }

    this.session = session;
    this.session.addListener(this.sessionListener);
  }

  public void setupVideoPanel(ComponentProvider provider, Logger logger)
  {
    // With a null provider nothing is attached, so unregister, which dereferences panel, must only
    // run after a panel has been attached.
    if (provider != null)
    {
      this.panel = provider.getComponent();
      this.panel.addKeyListener(this.keyListener);
      this.panel.addFocusListener(this.focusListener);

      // KeyHandler has no mapper to use until this line has run.
      this.keyMapper = new KeyMapper(this.panel);
    }
  }

  public void unregister()
  {
    this.panel.removeKeyListener(this.keyListener);
    this.panel.removeFocusListener(this.focusListener);

    this.unregistered = true;
  }
  
  public void setup(KvmSession session, ComponentProvider provider) {
	    setKVMSession(session);
	    setupVideoPanel(provider, session.getLogger());
	  }
  
  public boolean isKeyboardAccessible()
  {
    return true;
  }

  public boolean isPassthroughEnabled() {
	return passthroughEnabled;
  }

  public void setLoadFail(boolean loadFail) {
	 loadFailed = loadFail;	
  }
}
