/* Stand-in for the Swarm client's user record. */
package com.swarmconnect;

public class SwarmUser {
	public int userId;
}
