/*
 * Decodes an audio file or asset into two float buffers, one per stereo channel.
 * decode(MediaDecoder) pulls interleaved 16-bit chunks until the decoder returns null and converts
 * each chunk into a ShortData pair of float arrays. It then sums their lengths, allocates left and
 * right buffers of that size, and copies the chunks in order. Outdata carries the two buffers and
 * the sample rate back to the caller.
 */
package com.evterio.hotelofslendrina.Engines.Sound.Decoder;

import android.content.res.AssetFileDescriptor;

import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class RawDataDecoder {

    /**
     * Maps a signed 16-bit sample into roughly -1..1: -32768 becomes -1.0 and 32767 becomes about
     * 0.99997.
     */
    private static final float kScaleI16ToFloat = (1.0f / 32768.0f);

    public static Outdata decode(File file) throws IOException {
        MediaDecoder decoder = new MediaDecoder(file);
        return decode(decoder);
    }

    public static Outdata decode(AssetFileDescriptor fd) throws IOException {
        MediaDecoder decoder = new MediaDecoder(fd);
        return decode(decoder);
    }

    private static Outdata decode(MediaDecoder decoder){
        final int sampleRate = decoder.getSampleRate();
        List<ShortData> shorts = new LinkedList<>();
        short[] data;
        while ((data = decoder.readShortData()) != null){
            try {
                ShortData sd = new ShortData(data);
                shorts.add(sd);
            }catch (ArrayIndexOutOfBoundsException e){
                e.printStackTrace();
            }
        }
        // The total length needs every chunk first, which is why chunks are collected in a list
        // before any native buffer is allocated.
        int count = 0;
        for (ShortData shortData: shorts) {
            count += shortData.ct;
        }
        NativeFloatBuffer leftData = new NativeFloatBuffer(count);
        NativeFloatBuffer rightData = new NativeFloatBuffer(count);

        leftData.position(0);
        rightData.position(0);
        for (ShortData shortData: shorts) {
            leftData.put(shortData.leftData);
            rightData.put(shortData.rightData);
        }
        // Rewinds both buffers after filling so readers start at the first sample.
        leftData.position(0);
        rightData.position(0);

        return new Outdata(leftData, rightData, sampleRate);
    }





    public static class Outdata{
        NativeFloatBuffer left, right;
        int sampleRate;

        /**
         * Splits one interleaved buffer: even indices go left and odd indices go right, so a
         * capacity of 8 gives 4 samples per channel.
         */
        public Outdata(NativeFloatBuffer raw, int sampleRate){
            this.sampleRate = sampleRate;
            int ct = raw.capacity();
            this.left = new NativeFloatBuffer(ct / 2);
            this.right = new NativeFloatBuffer(ct / 2);
            this.left.position(0);
            this.right.position(0);

            for(int i = 0; i < ct; i++){
                if(i % 2 == 0){
                    this.left.put(raw.get(i));
                }else{
                    this.right.put(raw.get(i));
                }
            }
            this.left.position(0);
            this.right.position(0);
        }

        public Outdata(NativeFloatBuffer left, NativeFloatBuffer right, int sampleRate){
            this.left = left;
            this.right = right;
            this.sampleRate = sampleRate;
        }

        public NativeFloatBuffer getLeft() {
            return left;
        }

        public NativeFloatBuffer getRight() {
            return right;
        }

        public int getSampleRate() {
            return sampleRate;
        }
    }

    private static class ShortData{
        float[] leftData;
        float[] rightData;
        int ct;

        /**
         * A chunk of 5 shorts gives ct = 3. Indices 0, 2 and 4 fill left[0..2], indices 1 and 3
         * fill right[0..1], and right[2] stays 0. sct advances only after a right sample, which
         * keeps each left/right pair at the same index.
         */
        public ShortData(short[] data){
            int ct = (int) Mathf.ceil(data.length / 2f);
            this.ct = ct;
            this.leftData = new float[ct];
            this.rightData = new float[ct];
            int sct = 0;
            for(int i = 0; i < data.length; i++){
                if(i % 2 == 0){
                    this.leftData[sct] = data[i] * kScaleI16ToFloat;
                }else {
                    this.rightData[sct] = data[i] * kScaleI16ToFloat;
                }
                if(i % 2 != 0){
                    sct++;
                }
            }
        }

    }

}
