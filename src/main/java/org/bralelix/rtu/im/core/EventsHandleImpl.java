/*
 * Wraps a pointer to a native event; every public method first checks the pointer and then reads
 * that event through a native call that takes the pointer. Native ints become booleans when
 * nonzero, times in seconds become Dates, and the remote id and type code become a Contact. Events
 * form a chain: next() yields a new wrapper for the following pointer or null at the end, and
 * deallocate passes the pointer to nativeDeallocate.
 */
package org.bralelix.rtu.im.core;

import java.util.Date;

import events.EventType;
import events.MessageEvent;

class EventsHandleImpl implements MessageEvent {

    private final long nativeHandle;

    public EventsHandleImpl(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    /**
     * nativeHandle is final, so this only rejects a wrapper made with pointer 0; deallocate does
     * not reset the field.
     */
    private void ensureNotDestroyed() {
        if (nativeHandle == 0L) {
            throw new RuntimeException("object already destroyed");
        }
    }

    private native void nativeDeallocate(long handle);

    private native int nativeGetStatus(long handle);

    private native long nativeSetNextEvent(long handle);

    private native long nativeGetTransactionId(long handle);

    private native int nativeIsSuccess(long handle);

    private native String nativeGetMessageText(long handle);

    private native long nativeGetJobId(long handle);

    private native byte[] nativeGetFilePreview(long handle);

    private native int nativeGetFileSize(long handle);

    private native long nativeGetEventTime(long handle);

    private native int nativeGetRemoteType(long handle);

    private native long nativeGetEventId(long handle);

    private native long nativeGetEventIdMarkedAsRead(long handle);

    private native int nativeIsNew(long handle);

    private native int nativeGetEventType(long handle);

    private native byte[] nativeGetFileChunk(long handle);

    private native int nativeGetEventStatus(long handle);

    private native long nativeGetDeletedEventId(long handle);

    private native long nativeGetLastSeen(long handle);
  

    private native String  nativeGetRemoteId(long handle);

    @Override
    public void deallocate() {
        ensureNotDestroyed();
        nativeDeallocate(nativeHandle);
    }

    @Override
    public boolean handle() {
      ensureNotDestroyed();
      // Any nonzero native status counts as true, as with isSuccess and isNew.
      return (nativeGetStatus(nativeHandle)) != 0;
    }

    @Override
    public MessageEvent next() {
      ensureNotDestroyed();
      // Each call builds a fresh wrapper around the returned pointer, so calling next twice gives
      // two distinct objects; a returned 0 ends the chain with null.
      long nextHandle = nativeSetNextEvent(nativeHandle);
      if (nextHandle == 0) return null;
      return new EventsHandleImpl(nextHandle);
    }

    @Override
    public long getTransactionId() {
      ensureNotDestroyed();
      return nativeGetTransactionId(nativeHandle);
    }


    @Override
    public boolean isSuccess() {
      ensureNotDestroyed();
      return (nativeIsSuccess(nativeHandle)) != 0;
    }


    @Override
    public String getMessageText() {
      ensureNotDestroyed();
      return nativeGetMessageText(nativeHandle);
    }


    @Override
    public long getJobId() {
      ensureNotDestroyed();
      return nativeGetJobId(nativeHandle);
    }


    @Override
    public byte[] getFilePreview() {
      ensureNotDestroyed();
      return nativeGetFilePreview(nativeHandle);
    }


    @Override
    public int getFileSize() {
      ensureNotDestroyed();
      return nativeGetFileSize(nativeHandle);
    }


    @Override
    public Date getEventTime() {
      ensureNotDestroyed();
      long secondsFromEpoch = nativeGetEventTime(nativeHandle);
      // The native value is in whole seconds, so it is scaled to milliseconds; 90 becomes a Date
      // 90000 ms after the epoch.
      return new Date(secondsFromEpoch * 1000);
    }


    @Override
    public Contact getRemoteContact() {
      ensureNotDestroyed();
      String remoteId = nativeGetRemoteId(nativeHandle);
      // An unknown type code makes ContactType.fromCode throw RuntimeException, so this getter can
      // fail even on a live event.
      Contact.ContactType remoteType = Contact.ContactType.fromCode(nativeGetRemoteType(nativeHandle));
      return new Contact(remoteId, remoteType);
    }


    @Override
    public long getEventIdMarkedAsRead() {
      ensureNotDestroyed();
      return nativeGetEventIdMarkedAsRead(nativeHandle);
    }


    @Override
    public long getEventId() {
      ensureNotDestroyed();
      return nativeGetEventId(nativeHandle);
    }


    @Override
    public boolean isNew() {
      ensureNotDestroyed();
      return (nativeIsNew(nativeHandle)) != 0;
    }


    @Override
    public EventType getEventType() {
      ensureNotDestroyed();
      return EventType.fromCode(nativeGetEventType(nativeHandle));
    }


    @Override
    public long getDeletedEventId() {
      ensureNotDestroyed();
      return nativeGetDeletedEventId(nativeHandle);
    }

    @Override
    public Date getLastSeen() {
      ensureNotDestroyed();
      // Scaled from seconds like getEventTime; a native 0 gives a Date at the epoch itself.
      long secondsFromEpoch = nativeGetLastSeen(nativeHandle);
      return new Date(secondsFromEpoch * 1000);
    }

    @Override
    public int getEventStatus() {
      ensureNotDestroyed();
      return nativeGetEventStatus(nativeHandle);
    }

    @Override
    public byte[] getFileChunk() {
      ensureNotDestroyed();
      return nativeGetFileChunk(nativeHandle);
    }

  }
