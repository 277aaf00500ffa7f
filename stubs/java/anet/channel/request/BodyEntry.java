package anet.channel.request;

/**
 * Stand-in for anet.channel.request.BodyEntry (a request body) of the push SDK's networking AAR,
 * which cannot run here (see GAPS section 8). anetwork.channel.Request only passes it through, so it
 * has no members.
 */
public interface BodyEntry {
}
