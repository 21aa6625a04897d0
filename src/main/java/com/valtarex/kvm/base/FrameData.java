/*
 * Exposes a block of frame data as its length and its bytes.
 */
package com.valtarex.kvm.base;

public interface FrameData {
    public int getLength();
    public byte[] getBytes();
}
