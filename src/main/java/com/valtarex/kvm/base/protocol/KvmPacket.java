/*
 * Declares no methods; AbstractKvmPacket implements it.
 */
package com.valtarex.kvm.base.protocol;

public interface KvmPacket {
}
