/*
 * Drains an input stream on a separate thread, appending each line and a one-byte separator to
 * output until the stream ends.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A {@link Thread} implementation that reads a stream line by line into {@link #output}.
 */
final class StreamGobbler extends Thread {

    private final BufferedReader reader;

    /**
     * StringBuilder is not synchronized, so read output only after the thread has finished.
     */
    final StringBuilder output;

    public StreamGobbler(final InputStream is) {
        super();
        reader = new BufferedReader(new InputStreamReader(is));
        this.output = new StringBuilder();
    }

    @Override
    public final void run() {
        try {
            String line;
            // An IOException ends the loop quietly, and output keeps whatever lines were read
            // before it.
            while((line = reader.readLine()) != null) {
                output.append(line + (new String(new byte[]{10}, 0)).intern());
            }
            reader.close();
        } catch(IOException e) {
            // Ignore
        }
    }
}
