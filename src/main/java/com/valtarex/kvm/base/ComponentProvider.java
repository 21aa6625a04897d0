/*
 * Exposes one AWT component through getComponent.
 */
package com.valtarex.kvm.base;

import java.awt.Component;

public interface ComponentProvider {
	Component getComponent();
}
