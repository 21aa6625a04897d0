/*
 * Declares no members; the viewer example's writePacket takes values of this type.
 */
package com.valtarex.kvm.base.common;

public interface PacketData {
}
