/*
 * Operations of an instant-messaging client core: sending messages, typing notices, locations and
 * files in chunks, loading and deleting history, and marking reads, most of them returning a long.
 * Results come back as MessageEvent chains read through poll. CoreFactory builds either a direct
 * implementation or one wrapped by DispatchingCore.
 */
package org.bralelix.rtu.im.core;

import androidx.annotation.Keep;

import java.util.Date;

import events.MessageEvent;

public interface Core {
  long markAsRead(long eventId, Contact contact);

  long beginDownloadFile(long eventId, int chunkSize);

  long sendNextChunk(long transactionId, byte[] fileChunk, int chunkSize);

  long loadHistoryByDialogs(Date startDate, Date endDate);

  long beginSendFile(Contact targetContact, int fragSize, byte[] thumbnail, String thumbnailMime, String fileName, String caption);

  long sendLocation(Contact targetContact, double latitude, double longitude);

  long loadHistory(Contact targetContact, Date startDate, Date endDate);

  long deleteContactHistory(Contact targetContact);

  long deleteEvent(long eventId);

  long sendTyping(Contact targetContact);

  long sendMessage(Contact targetContact, String text, long clientId);

  long requestStatus(Contact targetContact);

  void disconnect();

  void login(String iServer, int iPort, String iLogin, long iAccountId, String iPassword, int iProto);

  MessageEvent poll();

  void resetContactState(Contact targetContact);

  void setDebugLog(int level, Core.Log log);

  public interface Log {
    /**
     * Kept from shrinking because CoreImpl hands the Log object to native code through
     * setDebugLog, and a renamed or removed method would no longer match there.
     */
    @Keep
    void message(final int level, final String message);
  }
}
