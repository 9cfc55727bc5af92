package logfile;

import java.io.File;
import java.util.List;

/**
 * Interface for sending Files to an endpoint
 */
public interface FileSender {

    /**
     * Sends a list of files to an endpoint
     *
     * @param files Files to send
     * @return {@code true} if the files were sent, {@code false} if there was an error
     */
    public boolean send(List<File> files);
}
