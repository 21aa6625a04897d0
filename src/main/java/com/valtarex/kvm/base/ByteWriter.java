package com.valtarex.kvm.base;

import com.valtarex.kvm.base.common.PacketData;

import java.io.IOException;

public interface ByteWriter {
   void writeByte(final int p0) throws IOException;

   void writeShort(final int p0) throws IOException;

   void writeFlagged(final int p0, final boolean p1) throws IOException;

   void writeFlaggedShort(final int p0, final boolean p1) throws IOException;

   void writePacket(final PacketData p0);
}
