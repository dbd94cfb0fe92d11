/*
 * A request carrying a device string; its list of users, each with a provider, is transient.
 */
package com.swarmconnect;

import java.util.List;

class GetDeviceAccountsAPI extends APICall {
	public String device;
	public transient List<ExternalSwarmUser> users;
	
	public static class ExternalSwarmUser extends SwarmUser {
		public String provider;
	}
}
