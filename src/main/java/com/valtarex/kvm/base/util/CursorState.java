/*
 * Declares no methods and serves only as a type.
 */
package com.valtarex.kvm.base.util;

public interface CursorState {
}
