/* Stand-in for the Swarm client's HTTP helper: a GET on its own thread. */
package com.swarmconnect;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

class AsyncHttp {
	public static abstract class AsyncCB {
		public abstract void gotURL(String url);

		public abstract void requestFailed(Exception e);
	}

	/** Hands the trimmed body to gotURL, or a failure to requestFailed. */
	static void get(final String url, final AsyncCB cb) {
		new Thread() {
			public void run() {
				String body;
				try {
					URLConnection request = new URL(url).openConnection();
					request.setConnectTimeout(10000);
					request.setReadTimeout(10000);
					try (InputStream in = request.getInputStream()) {
						body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
					}
				} catch (Exception e) {
					cb.requestFailed(e);
					return;
				}
				cb.gotURL(body);
			}
		}.start();
	}
}
