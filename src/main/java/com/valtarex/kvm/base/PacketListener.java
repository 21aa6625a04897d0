/*
 * Single-method callback through which a KvmPacket is delivered.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.protocol.KvmPacket;

public interface PacketListener
{
  public abstract void handlePacket(KvmPacket packet);
}
