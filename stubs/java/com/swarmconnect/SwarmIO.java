/* Stand-in for the Swarm client's storage: this device's client id. */
package com.swarmconnect;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

class SwarmIO {
	/** This device's client id, made once at random and kept in preferences. */
	static synchronized String getClientId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("swarm", Context.MODE_PRIVATE);
		String clientId = preferences.getString("clientId", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString();
			preferences.edit().putString("clientId", clientId).commit();
		}
		return clientId;
	}
}
