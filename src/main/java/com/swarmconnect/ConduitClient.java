/*
 * Keeps one long-lived socket connection to a notification server and rebuilds it with exponential
 * backoff whenever it drops or fails. start registers a connectivity receiver and calls connect,
 * which first fetches the host over HTTP when it is unknown or older than 30 minutes, then opens a
 * SwarmConnection on port 9210 on a background thread. The connection reports back through the
 * ConnectionListener methods: onConnected resets the backoff and pulls notifications,
 * onConnectionLost clears the field and schedules a retry, and onPacketReceived answers handshake
 * packets. The started flag, connection, host and retryDelayMs are shared by all these paths, and
 * stop undoes start.
 */
package com.swarmconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.swarmconnect.packets.Packet;
import com.swarmconnect.packets.PacketAuth;
import com.swarmconnect.packets.PacketNotification;
import com.swarmconnect.packets.PacketPong;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ConduitClient implements ConnectionListener {
	private static ConduitClient instance;

	private Context context;
	private SwarmConnection connection;
	private BroadcastReceiver connectivityReceiver;
	private String clientId = null;
	private Timer reconnectTimer;
	/**
	 * Delay for the next reconnect attempt. It starts at 5000 ms, doubles each time a retry is
	 * scheduled, and returns to 5000 after a successful connect or a regained network.
	 */
	private int retryDelayMs = 5000;
	
	private String host = null;
	/**
	 * Time of the last successful host fetch. It starts at 0, so the first connect always fetches
	 * a host.
	 */
	private long hostFetchTime = 0;
	/**
	 * Keeps a second host request from starting while one is in flight.
	 */
	private boolean hostFetching = false;

	private boolean started = false;
	
	private ConduitClient() {}
	
	private class ConnectivityReceiver extends BroadcastReceiver {
		// Detects the sticky CONNECTIVITY_CHANGE broadcast that is delivered
		// when the receiver is registered; isInitialStickyBroadcast() needs SDK 5+.
		private class StickyBroadcastCheck {
			public boolean isInitialSticky() {
				try { return isInitialStickyBroadcast(); } catch (Exception e) {}
				return false;
			}
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registering the receiver delivers the current sticky state at once; skipping it
			// keeps registration from closing the connection that start is about to open.
			if (Integer.parseInt(Build.VERSION.SDK) >= 5 &&
					new StickyBroadcastCheck().isInitialSticky())
				return;
			
			try {
				boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				// Only a regained network acts here: it resets the backoff and closes the current
				// connection so a fresh one is built. A lost network is ignored.
				if (connected) {
					resetRetryDelay();
					if (connection != null)
						connection.close(new Throwable("connectivity changed"));
				}
			} catch (Exception e) {}
		}
	}

	protected static ConduitClient getInstance() {
		if (instance == null)
			instance = new ConduitClient();
		return instance;
	}
	
	private static void log(String msg) {
		NotificationService.log(msg);
	}
	
	/**
	 * Cancels any pending retry timer first, so at most one retry is outstanding. It waits the
	 * current delay, then doubles it for next time: 5 s, 10 s, 20 s, and so on up to 20,480 s.
	 */
	private synchronized void scheduleReconnect() {
		if (!started)
			return;
		
		if (reconnectTimer != null) {
			reconnectTimer.cancel();
			reconnectTimer.purge();
			reconnectTimer = null;
		}
		reconnectTimer = new Timer();
		reconnectTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				connect();
			}
		}, retryDelayMs);
		// The cap is 21,600,000 ms. Doubling that gives 43,200,000, which still fits in an int, so
		// min always sees a correct value.
		retryDelayMs = Math.min(6 * 3600 * 1000, retryDelayMs * 2); // Max retry delay: 6 hours
	}
	
	/**
	 * Does nothing when already started or when context is null. The context is kept so that stop
	 * can unregister the receiver.
	 */
	protected synchronized void start(Context context) {
		if (started)
			return;
		
		if (context == null)
			return;
		
		started = true;
		this.context = context;
		clientId = SwarmIO.getClientId(context);
		
		if (connectivityReceiver == null) {
			connectivityReceiver = new ConnectivityReceiver();
			context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		
		connect();
	}
	
	/**
	 * Clears the connection and the timer so that a later start can connect from scratch.
	 */
	protected synchronized void stop() {
		if (!started)
			return;
		started = false;
		
		if (connectivityReceiver != null) {
			if (context != null)
				context.unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
		if (connection != null) {
			connection.close(new Throwable("ConduitClient.onDestroy"));
			connection = null;
		}
		if (reconnectTimer != null) {
			reconnectTimer.cancel();
			reconnectTimer = null;
		}
	}
	
	protected void resetRetryDelay() {
		retryDelayMs = 5000;
	}
	
	public void connect() {
		if (connection != null || !started)
			return;
		
		log("ConduitClient.connect(), conn: " + connection);
		
		// A host older than 1,800,000 ms is dropped. getHost then calls connect again once a new
		// one arrives.
		if (System.currentTimeMillis() - hostFetchTime > 30 * 60 * 1000) {
			host = null;
		}
		if (host == null) {
			getHost();
		} else {
			final SwarmConnection conn = new SwarmConnection(host, 9210, this);
			connection = conn;
			// The connection is opened off the caller's thread; on failure the field is cleared, if
			// it still holds this connection, so a later connect() is not blocked.
			new Thread() {
				public void run() {
					try {
						conn.connect();
					} catch (Exception e) {
						if (connection == conn)
							connection = null;
						scheduleReconnect();
					}
				}
			}.start();
		}
	}

	/**
	 * On success it stores the returned string as host, stamps the time and calls connect again.
	 * On failure it schedules a backoff retry.
	 */
	public void getHost() {
		if (hostFetching || !started)
			return;
		
		log("ConduitClient.getHost()...");
		hostFetching = true;
		AsyncHttp.get("http://conduit-admin.example", new AsyncHttp.AsyncCB() {
			public void gotURL(String url) {
				log("getHost(): " + url);
				hostFetchTime = System.currentTimeMillis();
				host = url;
				hostFetching = false;
				connect();
			}
			public void requestFailed(Exception e) {
				hostFetching = false;
				scheduleReconnect();
			}
		});
	}
	
	@Override
	public void onConnected(SwarmConnection conn) {
		log("ConduitClient.onConnected");
		NotificationService.fetchNotifications();
		resetRetryDelay();
	}

	@Override
	public void onConnectionLost(SwarmConnection conn, Throwable error) {
		try {
			log("NotifcationService.onConnectionLost: " + error + ", conn: " + connection);
			// This identity check stops a late callback from an older connection from clearing a
			// newer one.
			if (connection == conn)
				connection = null;
			scheduleReconnect();
		} catch (Exception e) {}
	}

	@Override
	public void onPacketReceived(int packetId, byte[] data) throws IOException {
		if (connection == null)
			return;

		log("onPacketReceived: " + packetId);
		
		try {
			// Packet 2 is answered with a PacketAuth carrying clientId, and packet 4 with a
			// PacketPong. A notification packet triggers a fetch only when its clientId matches
			// this client. Other ids are ignored, and errors are swallowed.
			if (packetId == 2) {
				connection.send(new PacketAuth(clientId).getPayload());
			} else if (packetId == 4) {
				connection.send(new PacketPong().getPayload());
			} else if (packetId == PacketNotification.ID) {
				PacketNotification packet = (PacketNotification)Packet.build(data, packetId);
				if (packet.clientId.equals(clientId))
					NotificationService.fetchNotifications();
			}
		} catch (Exception e) {}
	}
}
