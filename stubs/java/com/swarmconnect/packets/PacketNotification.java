/* Stand-in: the conduit packet that tells a client it has notifications waiting. */
package com.swarmconnect.packets;

public class PacketNotification extends Packet {
	public static final int ID = 6;
	public final String clientId;

	public PacketNotification(String clientId) {
		super(ID, clientId);
		this.clientId = clientId;
	}
}
