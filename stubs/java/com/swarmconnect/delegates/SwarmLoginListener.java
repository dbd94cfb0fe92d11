/* Stand-in for the Swarm client's login listener. */
package com.swarmconnect.delegates;

import com.swarmconnect.SwarmActiveUser;

public interface SwarmLoginListener {
	void loginStarted();

	void userLoggedIn(SwarmActiveUser user);

	void userLoggedOut();

	void loginCanceled();
}
