/*
 * Read-only name/value view; Request uses it for its params.
 */
package anetwork.channel;

public interface Header {

	public String getValue();
	public String getName();

}
