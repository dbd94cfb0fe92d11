/* Stand-in: the conduit packet that answers the server's ping. */
package com.swarmconnect.packets;

public class PacketPong extends Packet {
	public static final int ID = 5;

	public PacketPong() {
		super(ID, "");
	}
}
