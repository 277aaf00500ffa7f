package anetwork.channel;

import java.io.Serializable;

/**
 * Holds the Statistics type that responses hand out.
 */
public class NetworkStats {

	/**
	 * The statistics of one request, as NetworkResponse and ResponseModels.Response return them.
	 */
	public static class Statistics implements Serializable {
		private static final long serialVersionUID = 1L;
	}
}
