/*
 * Stand-in for the Swarm client's conduit connection: a TCP socket carrying packets framed as a
 * length, an id and a UTF-8 body (see packets.Packet).
 */
package com.swarmconnect;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

public class SwarmConnection {
	private final String host;
	private final int port;
	private final ConnectionListener listener;
	private Socket socket;
	private boolean closed = false;

	public SwarmConnection(String host, int port, ConnectionListener listener) {
		this.host = host;
		this.port = port;
		this.listener = listener;
	}

	/** Connects, then reads packets until the socket ends; throws when it can't connect. */
	public void connect() throws IOException {
		Socket connected = new Socket(host, port);
		synchronized (this) {
			socket = connected;
			if (closed) {
				connected.close();
				throw new IOException("closed before connected");
			}
		}
		listener.onConnected(this);
		try {
			DataInputStream in = new DataInputStream(connected.getInputStream());
			while (true) {
				byte[] body = new byte[in.readInt()];
				int packetId = in.readInt();
				in.readFully(body);
				listener.onPacketReceived(packetId, body);
			}
		} catch (IOException e) {
			close(e);
		}
	}

	/** Sends one packet's payload. */
	public synchronized void send(byte[] payload) throws IOException {
		socket.getOutputStream().write(payload);
		socket.getOutputStream().flush();
	}

	/** Closes the connection and reports it lost, once. */
	public void close(Throwable error) {
		synchronized (this) {
			if (closed)
				return;
			closed = true;
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {}
		}
		listener.onConnectionLost(this, error);
	}
}
