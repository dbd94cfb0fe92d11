/* Stand-in for the Swarm client's signed-in user. */
package com.swarmconnect;

public class SwarmActiveUser extends SwarmUser {
}
