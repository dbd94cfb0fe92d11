/* Stand-in for the Swarm client's conduit packet: a length, an id and a UTF-8 body. */
package com.swarmconnect.packets;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class Packet {
	public final int id;
	private final byte[] body;

	public Packet(int id, String body) {
		this.id = id;
		this.body = body.getBytes(StandardCharsets.UTF_8);
	}

	/** The packet of that id made from its body. */
	public static Packet build(byte[] body, int id) {
		String text = new String(body, StandardCharsets.UTF_8);
		switch (id) {
		case PacketAuth.ID:
			return new PacketAuth(text);
		case PacketPong.ID:
			return new PacketPong();
		case PacketNotification.ID:
			return new PacketNotification(text);
		default:
			return new Packet(id, text);
		}
	}

	/** The packet as it goes on the wire. */
	public byte[] getPayload() {
		return ByteBuffer.allocate(8 + body.length).putInt(body.length).putInt(id).put(body).array();
	}
}
