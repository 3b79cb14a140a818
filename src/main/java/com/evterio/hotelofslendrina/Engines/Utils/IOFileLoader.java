/*
 * Reads and writes whole text files with the platform default charset. Writing creates the file if
 * needed and replaces its content. Each reader joins lines with a newline after every line, so the
 * result ends in a newline unless the source is empty. The PFile overload does not read here but
 * hands the stored path to Core.classExporter.
 */
package com.evterio.hotelofslendrina.Engines.Utils;

import android.content.Context;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class IOFileLoader
{
    public static void exportTextToFile(String text, File to) throws IOException
    {
        // A null text writes an empty file instead of failing in write.
        if(text == null)
        {
            text = "";
        }
        // If the file already exists this returns false without error, and FileOutputStream then
        // truncates it, so old content is replaced.
        to.createNewFile();
        FileOutputStream fOut = new FileOutputStream(to);
        OutputStreamWriter osw = new OutputStreamWriter(fOut);
        osw.write(text);
        osw.flush();
        osw.close();
    }

    /**
     * A missing file throws FileNotFoundException before any stream is opened.
     */
    public static String loadTextFromFile(File from) throws IOException
    {
        //Read text from file
        if (!from.exists()) throw new FileNotFoundException();

        StringBuffer datax = new StringBuffer("");
        FileInputStream fIn = new FileInputStream(from);
        InputStreamReader isr = new InputStreamReader ( fIn ) ;
        BufferedReader buffreader = new BufferedReader ( isr ) ;

        // readLine drops each line ending and a single newline is added back, so "a\r\nb" comes
        // back as "a\nb\n".
        String readString = buffreader.readLine ( ) ;
        while ( readString != null ) {
            datax.append(readString);
            datax.append("\n");
            readString = buffreader.readLine ( ) ;
        }

        buffreader.close();
        isr.close();
        fIn.close();

        //Output to String
        return datax.toString();
    }

    /**
     * Reads the stream to its end and closes it through the reader; I/O errors come back
     * unchecked, wrapped in RuntimeException.
     */
    public static String loadTextFromFile(InputStream from)
    {
        //Read text from stream
        try
        {
            StringBuffer datax = new StringBuffer("");
            InputStreamReader isr = new InputStreamReader ( from ) ;
            BufferedReader buffreader = new BufferedReader ( isr ) ;

            String readString = buffreader.readLine ( ) ;
            while ( readString != null ) {
                datax.append(readString);
                datax.append("\n");
                readString = buffreader.readLine ( ) ;
            }

            buffreader.close();
            isr.close();

            //Output to String
            return datax.toString();
        } catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Passes the stored, possibly relative, path rather than getAbsolutePath, together with Main's
     * context.
     */
    public static String loadTextFromFile(PFile pfile)
    {
        Context context = Main.getContext();
        return Core.classExporter.loadJson(pfile.getFilePath(), context);
    }
}
