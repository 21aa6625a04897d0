/*
 * Output sink for single bytes, 16-bit values, codes paired with a boolean flag, and whole
 * packets; all but writePacket may throw IOException.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.common.PacketData;

import java.io.IOException;

public interface ByteWriter {
   void writeByte(final int code) throws IOException;

   void writeShort(final int code) throws IOException;

   void writeFlagged(final int code, final boolean flag) throws IOException;

   void writeFlaggedShort(final int code, final boolean flag) throws IOException;

   void writePacket(final PacketData packet);
}
