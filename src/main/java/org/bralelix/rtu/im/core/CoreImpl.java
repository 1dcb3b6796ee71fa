/*
 * JNI-backed Core: each public method forwards to a private native method, turning a Contact into
 * its id string and integer type code and each Date into whole seconds since the epoch. Request
 * methods return whatever long the native side returns. poll turns a native event pointer into an
 * EventsHandleImpl, whose getters read that same native event. The rtuim library loads when the
 * class is first initialized.
 */
package org.bralelix.rtu.im.core;

import java.util.Date;

import events.MessageEvent;

class CoreImpl implements Core {
  static {
    // Loaded in the static initializer so the native methods below are bound before CoreFactory's
    // first new CoreImpl() can call them.
    System.loadLibrary("rtuim");
  }

  private native void nativeLogin(String server, int port, String login, long accountId, String password, int proto);

  private native long nativePoll();

  /**
   * Unlike the other contact calls, this native takes only the id, so requestStatus drops the
   * contact type.
   */
  private native long nativeRequestStatus(String targetContactId);

  private native long nativeSendMessage(String targetContactId, int contactType, String messageText, long clientId);

  private native long nativeSendTyping(String targetContactId, int contactType);

  private native long nativeSendLocation(String contactId, int contactType, double latitude, double longitude);

  private native long nativeSendNextChunk(long transactionId, byte[] fileChunk, int chunkSize);

  private native long nativeMarkAsRead(long readEventId, String contactId, int contactType);

  private native long nativeLoadHistory(String contactId, int contactType, long startTime, long endTime);

  private native long nativeDeleteContactHistory(String contactId, int contactType);

  private native long nativeDeleteEvent(long eventId);

  private native long nativeBeginDownloadFile(long eventId, int chunkSize);

  private native long nativeBeginSendFile(String contactId, int contactType, int chunkSize, byte[] thumbnail, String thumbnailMime, String fileName, String caption);

  private native void nativeSetDebug(int level, Log log);

  private native long nativeLoadHistoryByDialogs(long startTime, long endTime);

  @Override
  public void disconnect() {
    nativeDisconnect();
  }

  @Override
  public long requestStatus(Contact targetContact) {
    return nativeRequestStatus(targetContact.getContactId());
  }

  @Override
  public long sendMessage(Contact targetContact, String text, long clientId) {
    return nativeSendMessage(targetContact.getContactId(), targetContact.getContactTypeCode(), text, clientId);
  }

  @Override
  public long sendTyping(Contact targetContact) {
    return nativeSendTyping(targetContact.getContactId(), targetContact.getContactTypeCode());
  }

  @Override
  public long sendLocation(Contact targetContact, double latitude, double longitude) {
    return nativeSendLocation(targetContact.getContactId(), targetContact.getContactTypeCode(), latitude, longitude);
  }

  @Override
  public long sendNextChunk(long transactionId, byte[] fileChunk, int chunkSize) {
    return nativeSendNextChunk(transactionId, fileChunk, chunkSize);
  }

  @Override
  public long loadHistoryByDialogs(Date startDate, Date endDate) {
    // Milliseconds are divided down to whole seconds and the remainder is dropped, so 2999 ms
    // since the epoch is sent as 2.
    long start = startDate.getTime() / 1000;
    long end = endDate.getTime() / 1000;
    return nativeLoadHistoryByDialogs(start, end);
  }

  /**
   * Arguments are passed by position, so the interface's thumbnail and thumbnailMime arrive here
   * as fileChunk and fileExtention and reach the native call in those same slots.
   */
  @Override
  public long beginSendFile(Contact targetContact, int fragSize, byte[] fileChunk, String fileExtention, String fileName, String caption) {
    return nativeBeginSendFile(targetContact.getContactId(), targetContact.getContactTypeCode(), fragSize, fileChunk, fileExtention, fileName, caption);
  }

  @Override
  public long markAsRead(long eventId, Contact targetContact) {
    return nativeMarkAsRead(eventId, targetContact.getContactId(), targetContact.getContactTypeCode());
  }

  @Override
  public long loadHistory(Contact targetContact, Date startDate, Date endDate) {
    long start = startDate.getTime() / 1000;
    long end = endDate.getTime() / 1000;
    return nativeLoadHistory(targetContact.getContactId(), targetContact.getContactTypeCode(), start, end);
  }

  @Override
  public long deleteContactHistory(Contact targetContact) {
    return nativeDeleteContactHistory(targetContact.getContactId(), targetContact.getContactTypeCode());
  }

  @Override
  public long deleteEvent(long eventIdMarkedAsDeleted) {
    return nativeDeleteEvent(eventIdMarkedAsDeleted);
  }

  @Override
  public long beginDownloadFile(long eventId, int chunkSize) {
    return nativeBeginDownloadFile(eventId, chunkSize);
  }

  @Override
  public void setDebugLog(int level, Log log) {
    nativeSetDebug(level, log);
  }

  @Override
  public void login(String server, int port, String login, long accountId, String password, int protocol) {
    nativeLogin(server, port, login, accountId, password, protocol);
  }

  @Override
  public MessageEvent poll() {
    // A zero pointer means no event is queued and yields null; any other value is wrapped, and the
    // wrapper does not free it by itself, only its deallocate passes it back to native code.
    long eventHandle = nativePoll();
    if (eventHandle == 0) {
      return null;
    }
    return new EventsHandleImpl(eventHandle);
  }

  /**
   * No contact state lives in this class, so there is nothing to reset; DispatchingCore resets its
   * EventSync instead.
   */
  @Override
  public void resetContactState(Contact targetContact) {
  }

  private native void nativeDisconnect();
}
