/* Stand-in for the Swarm client's listener of a conduit connection (see SwarmConnection). */
package com.swarmconnect;

import java.io.IOException;

public interface ConnectionListener {
	void onConnected(SwarmConnection conn);

	void onConnectionLost(SwarmConnection conn, Throwable error);

	void onPacketReceived(int packetId, byte[] data) throws IOException;
}
