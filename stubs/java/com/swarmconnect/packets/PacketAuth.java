/* Stand-in: the conduit packet that answers the server's auth request with the client id. */
package com.swarmconnect.packets;

public class PacketAuth extends Packet {
	public static final int ID = 3;
	public final String clientId;

	public PacketAuth(String clientId) {
		super(ID, clientId);
		this.clientId = clientId;
	}
}
