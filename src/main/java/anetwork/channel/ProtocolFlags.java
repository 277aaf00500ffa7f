/*
 * Holds byte constants, each named for its own value, and nothing else.
 */
package anetwork.channel;

public class ProtocolFlags {

	public static final byte VALUE_TWO = 2;
	public static final byte VALUE_THIRTY_ONE = 31;
	public static final byte VALUE_EIGHT = 8;
	public static final byte VALUE_ONE = 1;
	public static final byte VALUE_FOUR = 4;
}
