package com.game.mega333.desktop.mumble.util;

/**
 * Mutable holder; the constructor stores the given array reference as is, so later changes by the
 * caller show through.
 */
public class JitterBufferPacket {
	/**
	 * Data payload.
	 */
	public byte[] data;

	/**
	 * Timestamp for the data payload region of the packet.
	 */
	public int timestamp;

	/**
	 * Time span of the data payload in timestamp units.
	 */
	public int span;

	/**
	 * Packet type flags.
	 */
	public int flags;

	public JitterBufferPacket(byte[] data, int timestamp, int span, int flags){
		this.data = data;
		this.timestamp = timestamp;
		this.span = span;
		this.flags = flags;
	}
}
