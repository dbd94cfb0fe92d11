/*
 * A request whose transient inventory list pairs each store item with a quantity.
 */
package com.swarmconnect;

import java.util.List;

class GetInventoryAPI extends APICall {
	public transient List<SwarmInventoryItemTransport> inventory;
	
	public static class SwarmInventoryItemTransport {
		public SwarmStoreItem item;
		public int quantity;
	}
}
