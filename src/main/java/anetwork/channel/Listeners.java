/*
 * Groups the callback interfaces a caller can implement, each extending Callback so it fits the
 * Callback parameter of Connector.sendAsync. Each method receives a context Object along with a
 * response summary, a data chunk, a status code with headers, or an input stream.
 */
package anetwork.channel;

import anetwork.channel.aidl.ParcelableInputStream;

import java.util.List;
import java.util.Map;

public class Listeners {
	public interface ResponseListener extends Callback {
		public void onResponse(final ResponseModels.Response response, final Object context);
	}
	
	public interface DataListener extends Callback {
		public void onData(final ResponseModels.ResponseData data, final Object context);
	}
	
	public interface HeaderListener extends Callback {
		public boolean onHeaders(final int statusCode, final Map<String, List<String>> headers, final Object context);
	}
	
	public interface StreamListener extends Callback {
		public void onInputStream(final ParcelableInputStream inputStream, final Object context);
	}
}
