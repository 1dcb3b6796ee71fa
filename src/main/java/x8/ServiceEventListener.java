package x8;

import app.callforward.ActivityResultListener;

/** A screen that takes the call events sent on the event bus. */
public interface ServiceEventListener extends ActivityResultListener {
}
