/*
 * Supplies frame input one byte at a time, bound to a frame buffer and a connection, with
 * connected and reading switches.
 */
package com.valtarex.kvm.base;

import java.io.IOException;

public interface FrameSource {
    public FrameBuffer getFrameBuffer();
    public void setFrameBuffer(FrameBuffer fb);
    public void setConnected(boolean b);

    public int readByte() throws IOException;

    public int available();

    public void setReading(boolean b);

    public void setConnection(KvmConnection display);

}
