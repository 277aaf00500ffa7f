/*
 * Groups the response summary passed to ResponseListener and the data chunk passed to
 * DataListener.
 */
package anetwork.channel;

public class ResponseModels {
	public interface Response {
		public String getTraceId();
		public NetworkStats.Statistics getStatistics();
		public int getStatusCode();
	}
	
	public interface ResponseData {
		public int getFlags();
		public int getContentLength();
		public byte[] getData();
		public int getCode();
		public String getMessage();
	}
	
}
