/*
 * Stand-in for ExoPlayer 2's ExtractorMediaSource (no reachable registry serves ExoPlayer 2): it
 * reads the whole source through its DataSource and takes the duration of MPEG audio at the
 * constant bitrate of its first frame.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ExtractorMediaSource {

    public interface EventListener {
    }

    // Kilobits a second by bitrate index 1 to 14: MPEG-1 layers I, II, III, then MPEG-2 and 2.5
    // layer I, then their layers II and III.
    private static final int[][] BITRATES = {
            {32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            DefaultExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** The duration in milliseconds, or -1 where the source holds no MPEG audio frame header. */
    public long readDurationMs() throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        dataSource.open(new DataSpec(uri));
        try {
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            dataSource.close();
        }
        byte[] data = out.toByteArray();
        for (int i = 0; i + 3 < data.length; i++) {
            int kbps = frameBitrate(data, i);
            // Every byte from the first header on is counted at that frame's bitrate, where
            // ExoPlayer reads frames and seek headers. For example, 16000 bytes at 128 kbps gives
            // 1000 ms.
            if (kbps > 0) return (data.length - i) * 8L / kbps;
        }
        return -1;
    }

    /** The bitrate of a valid frame header at offset, or 0. */
    private static int frameBitrate(byte[] data, int offset) {
        if ((data[offset] & 0xFF) != 0xFF || (data[offset + 1] & 0xE0) != 0xE0) return 0;
        int version = (data[offset + 1] >> 3) & 3;
        int layer = (data[offset + 1] >> 1) & 3;
        int bitrateIndex = (data[offset + 2] >> 4) & 15;
        int sampleRateIndex = (data[offset + 2] >> 2) & 3;
        if (version == 1 || layer == 0 || bitrateIndex == 0 || bitrateIndex == 15 || sampleRateIndex == 3) {
            return 0;
        }
        int table = version == 3 ? 3 - layer : (layer == 3 ? 3 : 4);
        return BITRATES[table][bitrateIndex - 1];
    }
}
