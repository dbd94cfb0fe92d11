/*
 * Stand-in for the Swarm conduit server and its admin host, which cannot be had here; on the test
 * classpath only, and on this machine only. The admin host answers every HTTP request with the
 * conduit's host, 127.0.0.1: tests reach http://conduit-admin.example through it, as the JVM's
 * http.proxyHost and http.proxyPort. The conduit listens on 127.0.0.1:9210, asks each client for
 * auth, and pings or notifies its clients on request.
 */
package com.swarmconnect;

import com.swarmconnect.packets.Packet;
import com.swarmconnect.packets.PacketNotification;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ConduitServer implements Closeable {
	private interface Handler {
		void handle(Socket socket) throws IOException;
	}

	/** What the clients did, in order: "connected", "closed", or a packet as "id:body". */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private final ServerSocket admin;
	private final ServerSocket conduit;

	public ConduitServer() throws IOException {
		admin = listen(Integer.getInteger("http.proxyPort"), this::answerAdmin);
		conduit = listen(9210, this::serveClient);
	}

	private static ServerSocket listen(int port, Handler handler) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					new Thread(() -> {
						try {
							handler.handle(socket);
						} catch (IOException e) {}
					}).start();
				}
			} catch (IOException closed) {}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		return server;
	}

	private void answerAdmin(Socket socket) throws IOException {
		try (Socket request = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null && !line.isEmpty());
			request.getOutputStream().write(
					"HTTP/1.0 200 OK\r\nContent-Length: 10\r\n\r\n127.0.0.1\n".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serveClient(Socket client) throws IOException {
		clients.add(client);
		events.add("connected");
		try {
			send(client, new Packet(2, ""));
			DataInputStream in = new DataInputStream(client.getInputStream());
			while (true) {
				byte[] body = new byte[in.readInt()];
				int id = in.readInt();
				in.readFully(body);
				events.add(id + ":" + new String(body, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			clients.remove(client);
			client.close();
			events.add("closed");
		}
	}

	private static void send(Socket client, Packet packet) throws IOException {
		synchronized (client) {
			client.getOutputStream().write(packet.getPayload());
		}
	}

	/** The clients' next event, or null when none comes within the time. */
	public String next(int seconds) throws InterruptedException {
		return events.poll(seconds, TimeUnit.SECONDS);
	}

	public void ping() throws IOException {
		for (Socket client : clients)
			send(client, new Packet(4, ""));
	}

	public void notify(String clientId) throws IOException {
		for (Socket client : clients)
			send(client, new PacketNotification(clientId));
	}

	/** Drops every client's connection. */
	public void drop() throws IOException {
		for (Socket client : clients)
			client.close();
	}

	@Override
	public void close() throws IOException {
		admin.close();
		conduit.close();
		drop();
	}
}
