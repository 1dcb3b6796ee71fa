/*
 * Declares the state a call carries: local and remote parties, direction, options, status and
 * mute. It also declares answer and hang-up actions. SipFactory fills a new call through these
 * setters.
 */
package app.sip2;

public interface Call {

	public Session.CallStatus getCallStatus();

    public Session getSession();
	
    public String getRemoteId();
	
	public CallInfo getLocalInfo();

    public CallInfo getRemoteInfo();
	
	public CallDirection getDirection();
	
	/**
	 * getOptions has no matching setter in this interface.
	 */
	public CallOptions getOptions();
	
	public CallOptions getCallOptions();
	
	public CallOptions getSettings();
	
	public long getStartTime();
	
	public long getDuration();
	
	public int getStatusCode();
	
	public boolean isMuted();
	
	public boolean isOnHold();
	
	
	public void setRemoteId(String remoteID);
	
	public void setLocalInfo(CallInfo local);

    public void setRemoteInfo(CallInfo remote);
	
	public void setDirection(CallDirection direction);

    public void setCallOptions(CallOptions options);

	public void setSettings(CallOptions settings);
	
	public void setCallStatus(Session.CallStatus status);
	
	public void setStatusCode(int statusCode);
	
	public void setMuted(boolean mute);

	public void answer();

	public void hangUp();
	
	public boolean isIncoming();
	
}
