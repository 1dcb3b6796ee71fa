/*
 * Two flags a call is set up with: enabled and video.
 */
package app.sip2;

public interface CallOptions {
	public boolean isEnabled();

	public boolean isVideoEnabled();
}
