package org.bralelix.libre;

/**
 * Abstract and all-static, so it is never instantiated.
 */
public abstract class LibreNative {

  static {
    // Runs on first use of the class, so the library is loaded before any native method below is
    // bound.
    System.loadLibrary("libre-lib");
  }

  /**
   * Callbacks declared in LibreListener are delivered to the listener passed here; the keep rule
   * on that interface protects its method names.
   */
  public static native void start(LibreListener listener,
                                  String configPath,
                                  int logLevel,
                                  String expireTag);
  
  public static native void stop();
  
  /**
   * Unlike start, restart takes only an account id.
   */
  public static native void restart(String accId);
  
  public static native void sendInvite(String phoneNumber,
                                       String accId,
                                       String videoBitRate,
                                       String sdp);
  
  public static native void acceptCall(String callAddress,
                                       String accId,
                                       String sdpData);
  
  public static native void declineCall(String callAddress,
                                        String accId);

  public static native void sendReferForAccount(String accId);
  
  /**
   * Takes both a plain and an encrypted password argument.
   */
  public static native void register(String userName, 
                                     String password, 
                                     String domain, 
                                     String criptedPassword,
                                     String transport, 
                                     String xsafetyId);
  
  public static native void rejectIncomingCall(String accId,
                                               String callAddress);
  
  public static native void progressCall(String phoneNumber,
                                         String accId);
  
  public static native void setUserAgent(String userAgent);
  
  public static native void sendDtmf(String phoneNumber,
                                     String accId,
                                     char ch);
  
  public static native void sendHold(String phoneNumber, 
                                     String accId, 
                                     String outSdp);

  public static native void sendResume(String phoneNumber,
                                       String accId,
                                       String sdp);

  public static native void transferUnattendCall(String phoneNumber,
                                                 String accId,
                                                 String targetNumber,
                                                 String sdpOffer);

  /**
   * The debug flag is passed through unchanged.
   */
  public static native void startLogging(String path, boolean debug);
}
