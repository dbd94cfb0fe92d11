/* Stand-in for the Swarm client's store item; nothing reads its fields. */
package com.swarmconnect;

public class SwarmStoreItem {
}
