/*
 * Session listener owned by KvmPanelController. Its only effect is re-enabling key forwarding when
 * a session starts. Close, update, feature-switch and property-change events are ignored.
 */
package com.valtarex.kvm.base;

import java.beans.PropertyChangeEvent;

class PanelSessionListener
  implements com.valtarex.kvm.base.event.SessionListener
{
  final KvmPanelController owner;

  PanelSessionListener(KvmPanelController kvmPanelController)
  {
    this.owner = kvmPanelController;
  }

  public void onSessionStart(KvmSession session)
  {
    this.owner.enabled = true;
  }

  public void onSessionClosed(KvmSession session)
  {
  }

  public void onSessionUpdate(KvmSession session, FrameSource source)
  {
  }

  public void onFeatureSwitched(KvmSession session, KvmInputHandler oldHandler, KvmInputHandler newHandler)
  {
  }

  public void propertyChange(PropertyChangeEvent event)
  {
  }
}
