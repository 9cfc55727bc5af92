package logfile;

import java.io.IOException;

/**
 * Basic interface for serializing data, or converting it to bytes
 *
 * @param <T> Type of the data to serialize
 */
public interface Serializer<T> {
    /**
     * Takes param and returns it as bytes
     *
     * @param data  Data to serialize
     * @return  Byte serialized data
     * @throws IOException  If serialization fails
     */
    public byte[] serialize(T data) throws IOException;
}
