/*
 * Empty marker type that every listener interface in Listeners extends.
 */
package anetwork.channel;

public interface Callback {
}
