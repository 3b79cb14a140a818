/*
 * Writes a Vertex's nine mesh buffers to a project file and rebuilds a Vertex from such data,
 * reporting load progress. prepareProjectFile resolves and creates the target file inside the
 * loaded project, serializeToFile writes two header comments followed by the named buffers through
 * StreamSerializer, and each deserializeFile overload drives a StreamDeserializer with the
 * listener built by getListener. That listener allocates a native buffer inside the fresh Vertex
 * as each named buffer begins and then fills it value by value. The header comment must arrive
 * before the first buffer, otherwise reading fails. Progress goes out through DeserializeProgress
 * as a fraction from 0 to 1.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vertex.Data;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Engines.Engine.StreamSerializer.StreamDeserializer;
import com.evterio.hotelofslendrina.Engines.Engine.StreamSerializer.StreamSerializer;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class VertexSerializer
{

    public static File prepareProjectFile(String dataFile)
    {
        // The data file path is taken relative to the loaded project's folder and then normalised
        // by fixPath, so callers pass a project-relative name.
        String fullPath = ProjectController.getLoadedProjectLocation(Main.getContext())+"/"+dataFile;
        fullPath = StringUtils.fixPath(fullPath);

        String folder = StringUtils.getFileFolder(fullPath);
        File folderFile = new File(folder);

        // The parent folder is created first because createNewFile below fails when its directory
        // is missing; the result of mkdirs is not checked.
        if(!folderFile.exists())
            folderFile.mkdirs();

        File file = new File(fullPath);

        if(!file.exists())
        {
            // A failed creation is only printed, and the File is still returned, so callers may
            // receive a file that does not exist.
            try
            {
                file.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static boolean serializeToFile(File file, Vertex vertex)
    {
        // The null check runs before beginFile, so a null vertex throws without opening the file.
        if(vertex == null)
            throw new NullPointerException("vertex can't be null");

        StreamSerializer serializer = new StreamSerializer();
        if(serializer.beginFile(file))
        {
            // The first comment is the marker that the reading listener searches for with
            // contains; changing it makes previously written files unreadable by getListener.
            serializer.appendComment("ITsMagic vertex data file");
            serializer.appendComment("Version 1.0");

            // These names are what beginBuffer matches, ignoring case; only triangles is read as
            // an Int buffer and the other eight as Float buffers.
            serializer.append("vertices", vertex.getVertices());
            serializer.append("normals", vertex.getNormals());
            serializer.append("uvs", vertex.getUVs());
            serializer.append("tangents", vertex.getTangents());
            serializer.append("bitangents", vertex.getBiTangents());
            serializer.append("colors", vertex.getColors());
            serializer.append("joints", vertex.getJoints());
            serializer.append("weights", vertex.getWeights());
            serializer.append("triangles", vertex.getTriangles());

            serializer.finish();
            return true;
        }
        // Returns false only when beginFile reports that the file could not be started.
        return false;
    }

    public static Vertex deserializeFile(InputStream file, DeserializeProgress listener)
    {
        // Buffers are attached to this Vertex as they begin, so it is filled in place; on failure
        // the partly filled object is dropped and null is returned.
        Vertex data = new Vertex();

        StreamDeserializer deserializer = new StreamDeserializer();

        try
        {
            if(deserializer.beginFile(file, getListener(data, listener)))
            {
                deserializer.finish();
                return data;
            }
        }
        catch (Exception  e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same body as the InputStream overload; Java picks this one at compile time whenever the
     * argument's static type is FileInputStream.
     */
    public static Vertex deserializeFile(FileInputStream file, DeserializeProgress listener)
    {
        Vertex data = new Vertex();

        StreamDeserializer deserializer = new StreamDeserializer();

        try
        {
            if(deserializer.beginFile(file, getListener(data, listener)))
            {
                deserializer.finish();
                return data;
            }
        }
        catch (Exception  e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static Vertex deserializeFile(File file, DeserializeProgress listener)
    {
        // A missing file returns null at once, without creating a Vertex or a deserializer.
        if(!file.exists())
            return null;

        Vertex data = new Vertex();

        StreamDeserializer deserializer = new StreamDeserializer();

        try
        {
            if(deserializer.beginFile(file, getListener(data, listener)))
            {
                deserializer.finish();
                return data;
            }
        }
        catch (Exception  e)
        {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The returned listener holds per-read state, so a new one is needed for each file; vertex
     * receives the buffers and listener may be null to skip progress reporting.
     */
    public static StreamDeserializer.Listener getListener(final Vertex vertex, final VertexSerializer.DeserializeProgress listener)
    {
        return new StreamDeserializer.Listener()
        {
            // Becomes true on the first comment containing the header text and stays true; it must
            // be set before beginBuffer is first called.
            boolean isCorrectFormat = false;

            private int totalBuffers,
                        loadedBuffers;

            // Count of values written into the current buffer, reset to zero by finishBuffer.
            private int currentBufferLoaded;

            private NativeFloatBuffer readingBuffer;    //buffer that is under processing
            private NativeIntBuffer readingBufferInt;

            @Override
            public void startRead()
            {
                //we have vertices, normals, uvs, tangents, bitangents, colors, joints, weights and triangles
                totalBuffers = 9;
            }

            @Override
            public void readComment(String comment, int line)
            {
                if(!isCorrectFormat)
                {
                    if (comment.contains("ITsMagic vertex data file"))
                        isCorrectFormat = true;
                }
            }

            @Override
            public boolean beginBuffer(String bufferName, StreamDeserializer.BufferType bufferType, int size)
            {
                if(!isCorrectFormat)
                {
                    // A buffer seen before the header comment aborts the read; the catch in
                    // deserializeFile turns any exception reaching it into a null result.
                    throw(new UnsupportedFileException("Corrupted file or is not a Vertex data file!"));
                }

                if(bufferType == StreamDeserializer.BufferType.Float)
                {
                    // Each accepted buffer is sized from the stream's declared size and attached
                    // to the Vertex before any values arrive.
                    if(bufferName.equalsIgnoreCase("vertices"))
                    {
                        readingBuffer = new NativeFloatBuffer(size);
                        readingBuffer.position(0);
                        vertex.setVertices(readingBuffer);
                        return true;
                    }
                    else if(bufferName.equalsIgnoreCase("normals"))
                    {
                        readingBuffer = new NativeFloatBuffer(size);
                        readingBuffer.position(0);
                        vertex.setNormals(readingBuffer);
                        return true;
                    }
                    else if(bufferName.equalsIgnoreCase("uvs"))
                    {
                        readingBuffer = new NativeFloatBuffer(size);
                        readingBuffer.position(0);
                        vertex.setUVs(readingBuffer);
                        return true;
                    }
                    else if(bufferName.equalsIgnoreCase("tangents"))
                    {
                        readingBuffer = new NativeFloatBuffer(size);
                        readingBuffer.position(0);
                        vertex.setTangents(readingBuffer);
                        return true;
                    }
                    else if(bufferName.equalsIgnoreCase("bitangents"))
                    {
                        readingBuffer = new NativeFloatBuffer(size);
                        readingBuffer.position(0);
                        vertex.setBiTangents(readingBuffer);
                        return true;
                    }
                    else if(bufferName.equalsIgnoreCase("colors"))
                    {
                        readingBuffer = new NativeFloatBuffer(size);
                        readingBuffer.position(0);
                        vertex.setColors(readingBuffer);
                        return true;
                    }
                    else if(bufferName.equalsIgnoreCase("joints"))
                    {
                        readingBuffer = new NativeFloatBuffer(size);
                        readingBuffer.position(0);
                        vertex.setJoints(readingBuffer);
                        return true;
                    }
                    else if(bufferName.equalsIgnoreCase("weights"))
                    {
                        readingBuffer = new NativeFloatBuffer(size);
                        readingBuffer.position(0);
                        vertex.setWeights(readingBuffer);
                        return true;
                    }
                }
                else if(bufferType == StreamDeserializer.BufferType.Int)
                {
                    if(bufferName.equalsIgnoreCase("triangles"))
                    {
                        readingBufferInt = new NativeIntBuffer(size);
                        readingBufferInt.position(0);
                        vertex.setTriangles(readingBufferInt);
                        return true;
                    }
                }

                // Returns false for any other name or type pairing, for example a Float buffer
                // named triangles or an unknown name.
                return false;
            }

            @Override
            public void appendValue(float value)
            {
                // Requires a Float buffer to have been accepted by beginBuffer; otherwise
                // readingBuffer is null here.
                readingBuffer.put(value);
                currentBufferLoaded++;
                if(listener != null)
                {
                    // Overall progress is the finished buffers' share plus this buffer's share
                    // scaled to one ninth: with 2 buffers done and 150 of 300 values loaded, 2/9 +
                    // 0.5 × 1/9 ≈ 0.278.
                    float totalProgress = loadedBuffers / (float) totalBuffers,	//fraction of the buffers already finished
                            singlePercent = 1.0f / totalBuffers,
                            singleLoaded = (float) currentBufferLoaded / (float) readingBuffer.capacity();

                    listener.setProgress(totalProgress+(singleLoaded*singlePercent));
                }
            }

            @Override
            public void fill(float with, int toIndex)
            {
                readingBuffer.putFill(with, toIndex);
                // Adds toIndex to the loaded count, so the progress fraction below rises by
                // toIndex over the buffer capacity.
                currentBufferLoaded += toIndex;
                if(listener != null)
                {
                    float totalProgress = loadedBuffers / (float) totalBuffers,	//fraction of the buffers already finished
                            singlePercent = 1.0f / totalBuffers,
                            singleLoaded = (float) currentBufferLoaded / (float) readingBuffer.capacity();

                    listener.setProgress(totalProgress+(singleLoaded*singlePercent));
                }
            }

            @Override
            public void appendValue(int value)
            {
                // Requires the triangles buffer to have been accepted; readingBufferInt is null
                // otherwise.
                readingBufferInt.put(value);
                currentBufferLoaded++;
                if(listener != null)
                {
                    float totalProgress = loadedBuffers / (float) totalBuffers,	//fraction of the buffers already finished
                            singlePercent = 1.0f / totalBuffers,
                            singleLoaded = (float) currentBufferLoaded / (float) readingBufferInt.capacity();

                    listener.setProgress(totalProgress+(singleLoaded*singlePercent));
                }
            }

            @Override
            public void fill(int with, int toIndex)
            {
                // Same bookkeeping as the float fill, measured against the int buffer's capacity.
                readingBufferInt.putFill(with, toIndex);
                currentBufferLoaded += toIndex;
                if(listener != null)
                {
                    float totalProgress = loadedBuffers / (float) totalBuffers,	//fraction of the buffers already finished
                            singlePercent = 1.0f / totalBuffers,
                            singleLoaded = (float) currentBufferLoaded / (float) readingBufferInt.capacity();

                    listener.setProgress(totalProgress+(singleLoaded*singlePercent));
                }
            }

            @Override
            public void finishBuffer()
            {
                // Both references are cleared so a value arriving outside a begun buffer cannot
                // write into the previous one.
                readingBuffer = null;
                readingBufferInt = null;

                loadedBuffers++;
                currentBufferLoaded = 0;

                // Reports the exact boundary, e.g. 3/9 ≈ 0.333 after the third buffer.
                if(listener != null)
                    listener.setProgress(loadedBuffers / (float) totalBuffers);
            }

            @Override
            public void finishRead()
            {
                // Forces completion to 1 even when the stream held fewer than nine buffers.
                loadedBuffers = totalBuffers;
                if(listener != null)
                    listener.setProgress(1);
            }
        };
    }

    /**
     * Callback for load progress, receiving values from 0 to 1 on the deserializing thread.
     */
    public interface DeserializeProgress
    {
        void setProgress(float progress);
    }
}
