/* Stand-in for the Swarm client's application record; nothing reads its fields. */
package com.swarmconnect;

public class SwarmApplication {
}
