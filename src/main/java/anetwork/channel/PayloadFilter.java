/*
 * Filter over body bytes, set on a Request through deprecated accessors.
 */
package anetwork.channel;

public interface PayloadFilter {
    public int process(byte[] data);
    public boolean isReady();
}
