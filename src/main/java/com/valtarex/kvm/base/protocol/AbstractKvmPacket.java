/*
 * Base packet type holding one public static counter shared by all subclasses.
 */
package com.valtarex.kvm.base.protocol;

public abstract class AbstractKvmPacket implements KvmPacket {
	public static int switchCount;
}
