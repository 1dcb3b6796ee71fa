package http2;

import java.io.IOException;

import okhttp3.internal.http2.ErrorCode;

import app.util3.m_2;

public final class StreamResetException extends IOException {
    public final ErrorCode errorCode;

    /**
     * Keeps the error code so callers can act on it without parsing the message.
     */
    public StreamResetException(ErrorCode errorCode) {
        super(m_2.n("stream was reset: ", errorCode));
        m_2.f(errorCode, "errorCode");
        this.errorCode = errorCode;
    }
}
