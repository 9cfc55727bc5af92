package logfile;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * API for storing and reading Files
 */
public interface FileStore {
    /**
     * Returns if there are any files pending to be sent
     *
     * @return true if file/files needs to be sent
     */
    public boolean hasPending();

    /**
     * Add data
     *
     * @param data to save in files
     * @throws IOException If the data could not be written
     */
    public void add(byte[] data) throws IOException;

    /**
     * Returns a list of all current file objects
     *
     * @return List of {@link java.io.File}s
     */
    public List<File> getFiles();

    /**
     * Creates a new file
     *
     * @param name Name of the new file
     * @throws IOException If the file creation fails
     */
    public void createFile(String name) throws IOException;

    /**
     * Returns a list of the oldest files
     *
     * @param count Number of old files returned
     * @return List of oldest {@link java.io.File}s
     */
    public List<File> getOldestFiles(int count);

    /**
     * Returns the current number of files in the filePath
     *
     * @return The number of files
     */
    public int count();

    /**
     * Deletes all files in the filePath
     */
    public void clear();

    /**
     * Deletes selected files present in list
     *
     * @param files for selection
     */
    public void remove(List<File> files);

    /**
     * Checks whether data can be appended to the last file
     *
     * @param count for selection
     * @param maxAllowedFileSize
     * @return can append data to Last file if return true
     */
    public boolean canAppend(int count, int maxAllowedFileSize);
}
