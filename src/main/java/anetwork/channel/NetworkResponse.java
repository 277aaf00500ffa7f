/*
 * The outcome a Connector send yields: status code and text, headers, body bytes, statistics and
 * any error.
 */
package anetwork.channel;

import java.util.List;
import java.util.Map;

public interface NetworkResponse {
	public String getStatusText();
	public NetworkStats.Statistics getStatistics();
	public int getStatusCode();
	public Throwable getError();
	public byte[] getData();
	public Map<String, List<String>> getHeaders();
}
