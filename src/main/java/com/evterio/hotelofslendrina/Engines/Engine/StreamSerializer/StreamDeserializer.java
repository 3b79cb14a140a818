/*
 * Parses the line-based buffer text format one line at a time and passes each comment, buffer
 * header, value, run and buffer end to a Listener, with startRead first and finishRead last. The
 * listener can refuse a buffer; the value lines of a refused buffer are skipped without being
 * parsed. beginFile keeps the stream in a field and leaves it open, so the caller must call
 * finish() afterwards to close it. Listener callbacks run on the calling thread, in file order.
 */
package com.evterio.hotelofslendrina.Engines.Engine.StreamSerializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the text format of StreamSerializer and reports it, item by item, to a Listener.
 */
public class StreamDeserializer {

    public enum BufferType {
        Float, Int
    }

    public interface Listener {
        void startRead();

        /**
         * line counts from 1.
         */
        void readComment(String comment, int line);

        /**
         * Returning false skips the buffer's values; then finishBuffer is not called for it.
         */
        boolean beginBuffer(String bufferName, BufferType bufferType, int size);

        void appendValue(float value);

        void appendValue(int value);

        /**
         * count repetitions of the value.
         */
        void fill(float with, int count);

        void fill(int with, int count);

        void finishBuffer();

        void finishRead();
    }

    private InputStream input;

    public boolean beginFile(File file, Listener listener) throws IOException {
        // The FileInputStream is opened here and closed only by finish(); a missing file throws
        // FileNotFoundException before the listener is called.
        return beginFile(new FileInputStream(file), listener);
    }

    /**
     * Reads the whole stream, calling the listener as it goes. Returns false, after printing the
     * error, when reading fails; a malformed line throws IllegalArgumentException, and exceptions
     * from the listener go to the caller. finish() closes the stream.
     */
    public boolean beginFile(InputStream stream, Listener listener) {
        this.input = stream;
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        try {
            listener.startRead();
            String line;
            int lineNumber = 0;
            // reading holds the type of the open buffer, or null outside one; accepted records
            // whether the listener took that buffer. Both reset at each end line.
            BufferType reading = null;
            boolean accepted = false;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                // Blank lines are ignored everywhere, including inside a buffer.
                if (line.isEmpty()) continue;
                if (line.startsWith("#")) {
                    // The # is dropped and the rest trimmed, so "#   note " reports "note" with
                    // its 1-based line number.
                    listener.readComment(line.substring(1).trim(), lineNumber);
                } else if (line.startsWith("buffer ")) {
                    // The header must be exactly four space-separated words. "buffer uv float 8"
                    // gives name uv, type Float and size 8. Any type word other than int reads as
                    // Float, and a name that contains a space breaks the word count.
                    String[] parts = line.split(" ");
                    if (parts.length != 4) throw new IllegalArgumentException("Bad buffer header at line " + lineNumber + ": " + line);
                    reading = parts[2].equals("int") ? BufferType.Int : BufferType.Float;
                    // A non-numeric size throws NumberFormatException, which is an
                    // IllegalArgumentException.
                    accepted = listener.beginBuffer(parts[1], reading, Integer.parseInt(parts[3]));
                } else if (line.equals("end")) {
                    // finishBuffer is called only to close a buffer that beginBuffer accepted; an
                    // end line outside any buffer passes without error.
                    if (accepted) listener.finishBuffer();
                    reading = null;
                    accepted = false;
                } else {
                    // Any other line is a value and needs an open buffer; inside a refused buffer
                    // it is dropped here.
                    if (reading == null) throw new IllegalArgumentException("Value outside a buffer at line " + lineNumber);
                    if (accepted) readValue(line, reading, listener);
                }
            }
            // Reached only after the whole stream is read; an exception thrown on the way skips
            // finishRead.
            listener.finishRead();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void readValue(String line, BufferType type, Listener listener) {
        // "4*0.5" splits at the star into count 4 and value 0.5 and becomes fill(0.5f, 4); a bare
        // "0.5" becomes appendValue(0.5f).
        int star = line.indexOf('*');
        String value = star < 0 ? line : line.substring(star + 1);
        if (type == BufferType.Float) {
            // Malformed numbers throw NumberFormatException, which ends the read.
            float f = Float.parseFloat(value);
            if (star < 0) listener.appendValue(f);
            else listener.fill(f, Integer.parseInt(line.substring(0, star)));
        } else {
            int i = Integer.parseInt(value);
            if (star < 0) listener.appendValue(i);
            else listener.fill(i, Integer.parseInt(line.substring(0, star)));
        }
    }

    public void finish() {
        try {
            // Does nothing when no stream was given; a failure to close is printed, not thrown.
            if (input != null) input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
