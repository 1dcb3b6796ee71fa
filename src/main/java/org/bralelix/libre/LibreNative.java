/*
 * Java face of the native library libre-lib: every method is a static native entry point with no
 * Java body, so all behaviour lives in that library. start hands over the LibreListener along with
 * the server host, port and transport. The call methods then address a call by account id and call
 * id strings, and several pass SDP text alongside. The class is abstract and declares nothing but
 * these methods, so it is used only through its static methods.
 */
package org.bralelix.libre;

public abstract class LibreNative {

  static {
    // Runs once when the class is first initialized, so the library is loaded before any native
    // method here can be bound; if the library cannot be found, loading throws
    // UnsatisfiedLinkError.
    System.loadLibrary("libre-lib");
  }

  public static native void start(LibreListener listener,
                                  String host,
                                  int port,
                                  String transport);
  
  public static native void stop();
  
  /**
   * Unlike start, restart takes only the host's address.
   */
  public static native void restart(String host);
  
  public static native void sendInvite(String accId,
                                       String phoneNumber,
                                       String callId,
                                       String sdp);
  
  public static native void acceptCall(String accId,
                                       String callId,
                                       String sdpData);
  
  public static native void declineCall(String accId,
                                        String callId);

  public static native void sendReferForAccount(String callId);
  
  /**
   * Takes the account's id and login, then its password, the host, the port as text and the domain.
   */
  public static native void register(String sipId,
                                     String login,
                                     String password,
                                     String host,
                                     String port,
                                     String domain);
  
  public static native void rejectIncomingCall(String accId,
                                               String callId);
  
  public static native void progressCall(String accId,
                                         String callId);
  
  public static native void setUserAgent(String userAgent);
  
  /**
   * Sends one DTMF character per call, so a digit sequence needs one call for each character.
   */
  public static native void sendDtmf(String accId,
                                     String callId,
                                     char ch);
  
  public static native void sendHold(String accId,
                                     String callId,
                                     String outSdp);

  public static native void sendResume(String accId,
                                       String callId,
                                       String sdp);

  public static native void transferUnattendCall(String accId,
                                                 String callId,
                                                 String phoneNumber,
                                                 String targetNumber);

  public static native void startLogging(String path, boolean debug);
}
