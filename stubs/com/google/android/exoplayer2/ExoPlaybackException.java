// Stand-in for ExoPlayer's ExoPlaybackException: its type and the cause that each type carries.
package com.google.android.exoplayer2;

import java.io.IOException;
import java.util.Objects;

public class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    /**
     * Public here, unlike ExoPlayer, whose constructor is private and which builds instances
     * through static create methods.
     */
    public ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public IOException getSourceException() {
        checkType(TYPE_SOURCE);
        return (IOException) Objects.requireNonNull(getCause());
    }

    public Exception getRendererException() {
        checkType(TYPE_RENDERER);
        return (Exception) Objects.requireNonNull(getCause());
    }

    public RuntimeException getUnexpectedException() {
        checkType(TYPE_UNEXPECTED);
        return (RuntimeException) Objects.requireNonNull(getCause());
    }

    private void checkType(int expected) {
        if (type != expected) throw new IllegalStateException();
    }
}
