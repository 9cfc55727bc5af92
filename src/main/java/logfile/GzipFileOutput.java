/*
 * Makes LogFileWriter write GZIP-compressed files: each stream from createOutputStream compresses
 * data before writing it to the file, and the constructor only forwards its arguments.
 */
package logfile;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import lombok.SneakyThrows;

public class GzipFileOutput extends LogFileWriter {
    public GzipFileOutput (Context context, File directory, String prefix, String extension) throws IOException {
        super (context, directory, prefix, extension);
    }

    /*
     * Wraps the file's output stream in GZIP compression.
     */
    @Override
    @SneakyThrows
    public OutputStream createOutputStream (File file) {
        // @SneakyThrows lets the checked exception from FileOutputStream escape without being
        // declared.
        return new GZIPOutputStream(new FileOutputStream(file));
    }
}
