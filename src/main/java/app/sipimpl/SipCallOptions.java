/*
 * An immutable pair of flags for one side of a call, fixed at construction and read through
 * isEnabled and isVideoEnabled.
 */
package app.sipimpl;

import app.sip2.CallOptions;

/**
 * Media switches of one side of a call: whether it carries video, and the second flag the caller
 * chose (the call being tracked, or video being allowed).
 */
public class SipCallOptions implements CallOptions {
    private final boolean enabled;
    private final boolean videoEnabled;

    public SipCallOptions() {
        this(false, false);
    }

    public SipCallOptions(boolean enabled, boolean videoEnabled) {
        this.enabled = enabled;
        this.videoEnabled = videoEnabled;
    }

    public SipCallOptions(CallOptions options) {
        // A null source gives both flags false, the same as the no-argument constructor; otherwise
        // both values are copied once, here.
        this(options != null && options.isEnabled(), options != null && options.isVideoEnabled());
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isVideoEnabled() {
        return videoEnabled;
    }
}
