/*
 * Read-only key/value pair; Request uses it for its headers.
 */
package anetwork.channel;

public interface Pair {
    public String getKey();
    public String getValue();
}
