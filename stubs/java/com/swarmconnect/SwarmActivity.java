/* Stand-in for the Swarm client's base activity: the in-memory service needs nothing of it. */
package com.swarmconnect;

import android.app.Activity;

public class SwarmActivity extends Activity {
}
