/*
 * Reads a raw resource line by line into one string, with each line followed by a newline. It
 * returns null on a read error.
 */
package app.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResourceReader {

    public static String readRawResource(final Context context, final int resourceId){
        final InputStream inputStream = context.getResources().openRawResource(resourceId);
        // Decodes with the platform default charset.
        final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        String nextLine;
        final StringBuilder body = new StringBuilder();

        try{
            while ((nextLine = bufferedReader.readLine()) != null)
            {
                body.append(nextLine);
                // The last line also gets a newline, even if the resource did not end with one.
                body.append('\n');
            }
        }
        catch(IOException e) {
            // The finally block still runs before this null is returned.
            return null;
        }
        finally {
            try {
                // Closing the buffered reader also closes the wrapped reader and the resource
                // stream.
                bufferedReader.close();
            } catch (IOException ignored) {
            }
        }

        return body.toString();
    }
}
