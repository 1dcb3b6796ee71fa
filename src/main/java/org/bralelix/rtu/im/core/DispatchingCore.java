/*
 * Decorator over another Core that passes most calls straight through, but sends history loads and
 * contact resets to an EventSync built on the same core and lets it observe every polled event.
 * poll asks the wrapped core for an event chain and walks it with next(). It passes each relevant
 * event to the EventSync handler for its type, then returns the head of the chain unchanged to the
 * caller.
 */
package org.bralelix.rtu.im.core;

import java.util.Date;

import events.EventType;
import events.MessageEvent;

public class DispatchingCore implements Core {
  private final Core core;
  private final EventSync sync;

  public DispatchingCore(Core core) {
    this.core = core;
    this.sync = new EventSync(core);
  }

  @Override
  public void disconnect() {
    core.disconnect();
  }

  @Override
  public long requestStatus(Contact targetContact) {
    return core.requestStatus(targetContact);
  }

  @Override
  public long sendMessage(Contact targetContact, String text, long clientId) {
    return core.sendMessage(targetContact, text, clientId);
  }

  @Override
  public long sendTyping(Contact targetContact) {
    return core.sendTyping(targetContact);
  }

  @Override
  public long sendLocation(Contact targetContact, double latitude, double longitude) {
    return core.sendLocation(targetContact, latitude, longitude);
  }

  @Override
  public long loadHistoryByDialogs(Date startDate, Date endDate) {
    // History is loaded through the sync helper with a null final argument, and -1 is returned in
    // place of a request id, so callers cannot match later events to this call by its return
    // value.
    sync.syncHistoryByDialogs(startDate, endDate, null);
    return -1;
  }

  @Override
  public long sendNextChunk(long transactionId, byte[] fileChunk, int chunkSize) {
    return core.sendNextChunk(transactionId, fileChunk, chunkSize);
  }

  @Override
  public long beginSendFile(Contact targetContact, int fragSize, byte[] thumbnail, String thumbnailMime, String fileName, String caption) {
    return core.beginSendFile(targetContact, fragSize, thumbnail, thumbnailMime, fileName, caption);
  }

  @Override
  public long markAsRead(long eventId, Contact targetContact) {
    return core.markAsRead(eventId, targetContact);
  }

  @Override
  public long loadHistory(Contact targetContact, Date startDate, Date endDate) {
    sync.syncHistory(targetContact, startDate, endDate, null);
    return -1;
  }

  @Override
  public long deleteContactHistory(Contact targetContact) {
    return core.deleteContactHistory(targetContact);
  }

  @Override
  public long deleteEvent(long eventIdMarkedAsDeleted) {
    return core.deleteEvent(eventIdMarkedAsDeleted);
  }

  @Override
  public long beginDownloadFile(long eventId, int chunkSize) {
    return core.beginDownloadFile(eventId, chunkSize);
  }

  @Override
  public void setDebugLog(int level, Core.Log log) {
    // The logger reaches the sync helper before the wrapped core, so both log through the same
    // object.
    sync.setLogger(log);
    core.setDebugLog(level, log);
  }

  @Override
  public void login(String server, int port, String login, long accountId, String password, int protocol) {
    core.login(server, port, login, accountId, password, protocol);
  }

  @Override
  public MessageEvent poll() {
   // beginPoll runs on every poll, before the wrapped core is asked, even when no event follows.
   sync.beginPoll();
   MessageEvent handle = core.poll();
   MessageEvent current = handle;
   do {
      EventType eventType;
      if (current == null) {
        break;
      }
      eventType = current.getEventType();
      if (eventType == EventType.STATUS_CHANGED) {
        sync.onStatus(current);
      } else if (eventType == EventType.TYPING) {
        sync.onTyping(current);
      } else if (eventType == EventType.PRESENCE_CHANGED) {
        sync.onOnline(current);
      } else if (eventType == EventType.INCOMING_MESSAGE || eventType == EventType.MESSAGE_SENT) {
        // Only events whose isNew flag is false go to the sync helper; for example, a chain of
        // STATUS_CHANGED, a new INCOMING_MESSAGE and READY calls onStatus, skips the message and
        // then calls onSyncComplete.
        if ( ! current.isNew() ) {
          sync.onMessage(current);
        }
      } else if (eventType == EventType.NEW_FILE || eventType == EventType.FILE_SENT) {
        if ( ! current.isNew() ) {
          sync.onFile(current);
        }
      } else if (eventType == EventType.READY) {
        sync.onSyncComplete();
      }
    } while ((current = current.next()) != null);
   return handle;
  }

  @Override
  public void resetContactState(Contact targetContact) {
    // Reset goes only to the sync helper; the wrapped core's resetContactState is not called.
    sync.resetContact(targetContact);
  }
}
