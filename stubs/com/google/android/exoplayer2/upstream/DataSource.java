/*
 * Stand-in for ExoPlayer 2's DataSource (no reachable registry serves ExoPlayer 2).
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/**
 * Lacks ExoPlayer's getUri and addTransferListener.
 */
public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    long open(DataSpec dataSpec) throws IOException;

    /** The number of bytes read, or -1 at the end of the input. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
