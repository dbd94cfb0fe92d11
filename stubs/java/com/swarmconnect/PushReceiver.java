/* Stand-in for the Swarm client's push receiver: hands each push's data to pushReceived. */
package com.swarmconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		pushReceived(context, intent.getStringExtra("data"));
	}

	public abstract void pushReceived(Context c, String data);
}
