/*
 * Sending contract: sendSync returns a NetworkResponse, sendAsync returns a Future of one and also
 * takes Handler and Callback hooks, and connect returns a Connection.
 */
package anetwork.channel;

import android.os.Handler;

import anetwork.channel.aidl.Connection;

import java.util.concurrent.Future;

public interface Connector {
	public NetworkResponse sendSync(final Request request, final Object context);
	public Future<NetworkResponse> sendAsync(final Request request, final Object context, final Handler responseCallbackHandler, final Callback responseCallback);

	public Connection connect(final Request request, final Object context);
}
