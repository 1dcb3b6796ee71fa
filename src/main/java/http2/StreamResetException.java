/*
 * IOException signalling a reset HTTP/2 stream; its message is "stream was reset: " followed by
 * the error code, which stays public for callers.
 */
package http2;

import java.io.IOException;

import okhttp3.internal.http2.ErrorCode;

import kotlin.jvm.internal.Intrinsics;

public final class StreamResetException extends IOException {
    public final ErrorCode errorCode;

    public StreamResetException(ErrorCode errorCode) {
        super(Intrinsics.stringPlus("stream was reset: ", errorCode));
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        this.errorCode = errorCode;
    }
}
