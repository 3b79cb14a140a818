/*
 * Writes native float and int buffers, plus comment lines, to a UTF-8 text file that
 * StreamDeserializer can read back. Calls go in order: beginFile, then any number of appendComment
 * and append calls, then finish, which flushes and closes. Every line goes through the one
 * BufferedWriter that beginFile opens. Each buffer is run-length encoded, so a long stretch of
 * equal values takes a single line.
 */
package com.evterio.hotelofslendrina.Engines.Engine.StreamSerializer;

import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes named buffers to a UTF-8 text file, one item per line:
 * <pre>
 * # comment
 * buffer vertices float 6
 * 0.5
 * 4*0.0        (a run: 4 values of 0.0)
 * 1.0
 * end
 * </pre>
 * Runs of equal values are written as count*value. StreamDeserializer reads the format back.
 */
public class StreamSerializer {
    private BufferedWriter writer;

    /**
     * Opens the file for writing, replacing its contents. Returns false when it can't be opened.
     */
    public boolean beginFile(File file) {
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Line breaks in the text are written as spaces, so the comment stays on one line.
     */
    public void appendComment(String comment) {
        // The deserializer strips the # and trims what follows, so the space after # and any space
        // at either end of the comment are lost on reading.
        writeLine("# " + comment.replace('\n', ' ').replace('\r', ' '));
    }

    /**
     * A null buffer writes nothing.
     */
    public void append(String name, NativeFloatBuffer buffer) {
        if (buffer == null) return;
        // The header records the capacity, so the reader knows how many values the buffer expands
        // to before any of them arrive.
        int size = buffer.capacity();
        writeLine("buffer " + name + " " + StreamDeserializer.BufferType.Float.name().toLowerCase() + " " + size);
        int i = 0;
        while (i < size) {
            float value = buffer.get(i);
            // The inner loop compares raw float bits. This makes NaN equal to itself and keeps 0.0
            // and -0.0 apart, so a run never joins values that print differently. For example 1,
            // 0, 0, 0, 0, 2 writes 1.0, 4*0.0, 2.0.
            int run = 1;
            while (i + run < size && Float.floatToIntBits(buffer.get(i + run)) == Float.floatToIntBits(value)) run++;
            // A run of one is written as the bare value, never as 1*value.
            writeLine(run > 1 ? run + "*" + value : Float.toString(value));
            i += run;
        }
        writeLine("end");
    }

    /**
     * A null buffer writes nothing.
     */
    public void append(String name, NativeIntBuffer buffer) {
        if (buffer == null) return;
        int size = buffer.capacity();
        writeLine("buffer " + name + " " + StreamDeserializer.BufferType.Int.name().toLowerCase() + " " + size);
        int i = 0;
        while (i < size) {
            int value = buffer.get(i);
            int run = 1;
            while (i + run < size && buffer.get(i + run) == value) run++;
            writeLine(run > 1 ? run + "*" + value : Integer.toString(value));
            i += run;
        }
        writeLine("end");
    }

    /**
     * Flushes and closes the file.
     */
    public void finish() {
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeLine(String line) {
        try {
            writer.write(line);
            writer.write('\n');
        } catch (IOException e) {
            // A write failure is rethrown unchecked, so an append stops partway and the exception
            // reaches the caller; the file then ends without its end line.
            throw new RuntimeException(e);
        }
    }
}
