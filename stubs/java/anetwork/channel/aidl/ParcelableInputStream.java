package anetwork.channel.aidl;

/**
 * Stand-in for anetwork.channel.aidl.ParcelableInputStream (a response stream) of the push SDK's
 * networking AAR, which cannot run here (see GAPS section 8). anetwork.channel.Listeners only hands
 * it on, so it has no members.
 */
public interface ParcelableInputStream {
}
