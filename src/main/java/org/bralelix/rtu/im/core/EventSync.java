/*
 * Sends history load requests to the wrapped core and returns its request id unchanged. Events are
 * handed in by DispatchingCore and only traced. Tracing goes to the Core.Log set by setLogger, at
 * level 1 with an "EventSync: " prefix. With no logger set, every trace is dropped.
 */
package org.bralelix.rtu.im.core;

import java.util.Date;

import events.MessageEvent;

/**
 * History sync behind DispatchingCore: history requests go to the wrapped core, whose answers come
 * back through poll, and the polled events DispatchingCore passes here are written to the debug
 * log. Plain Java (no android.*), as the rest of this package.
 */
class EventSync {
  private final Core core;
  /**
   * Null until setLogger is called; trace then writes nothing.
   */
  private Core.Log log;

  EventSync(Core core) {
    this.core = core;
  }

  void setLogger(Core.Log log) {
    this.log = log;
  }

  /**
   * The tag is not used (DispatchingCore passes null): the history's events arrive through poll.
   */
  long syncHistory(Contact contact, Date startDate, Date endDate, Object tag) {
    // getTime is called even when no logger is set, so both dates must be non-null.
    trace("syncHistory " + contact + " " + startDate.getTime() + ".." + endDate.getTime());
    return core.loadHistory(contact, startDate, endDate);
  }

  long syncHistoryByDialogs(Date startDate, Date endDate, Object tag) {
    trace("syncHistoryByDialogs " + startDate.getTime() + ".." + endDate.getTime());
    return core.loadHistoryByDialogs(startDate, endDate);
  }

  void beginPoll() {
  }

  void onStatus(MessageEvent event) {
    trace("read " + event.getEventIdMarkedAsRead());
  }

  void onTyping(MessageEvent event) {
    trace("typing " + event.getRemoteContact());
  }

  void onOnline(MessageEvent event) {
    // handle() is the presence flag: true means online.
    trace("presence " + event.getRemoteContact() + " " + event.handle());
  }

  void onMessage(MessageEvent event) {
    trace("history message " + event.getEventId());
  }

  void onFile(MessageEvent event) {
    trace("history file " + event.getEventId());
  }

  void onSyncComplete() {
    trace("history complete");
  }

  void resetContact(Contact contact) {
    trace("reset " + contact);
  }

  private void trace(String message) {
    // Requests still go to the core without a logger; only the trace line is skipped.
    if (log != null) {
      log.message(1, "EventSync: " + message);
    }
  }
}
