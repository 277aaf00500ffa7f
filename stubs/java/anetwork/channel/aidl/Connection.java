package anetwork.channel.aidl;

/**
 * Stand-in for anetwork.channel.aidl.Connection (an open connection) of the push SDK's networking
 * AAR, which cannot run here (see GAPS section 8). anetwork.channel.Connector only returns it, so it
 * has no members.
 */
public interface Connection {
}
