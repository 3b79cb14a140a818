package com.evterio.hotelofslendrina.Engines.Native.Base;

/**
 * Byte storage outside the Java heap. Its frame hooks (update, lostContext) are the ones shared
 * by all native buffers.
 */
public class NativeByteBuffer extends NativeBuffer {
}
