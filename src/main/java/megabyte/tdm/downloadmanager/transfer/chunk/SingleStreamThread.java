/*
 * Thread that copies the whole body of the held connection into the file, replacing its earlier
 * content; it is the one-stream case of TransferThread and sends no Range request.
 */
package megabyte.tdm.downloadmanager.transfer.chunk;

import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Writes the held response, the whole file, from byte 0. It starts itself.
 */
public final class SingleStreamThread extends TransferThread {
    private ConnectionHolder connection;

    public SingleStreamThread(ConnectionHolder connection, String path, long fileSize, int bufferSize, ChunkControl control) {
        super(path, fileSize, bufferSize, control);
        this.connection = connection;
        // start() comes last so that run sees the connection field already set.
        start();
    }

    @Override
    boolean transfer() throws Exception {
        InputStream in = connection.getConnection().getInputStream();

        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            // Truncates the file, so a longer earlier file leaves no stale bytes after the new
            // end.
            file.setLength(0);
            // With Long.MAX_VALUE as end, only the stream's end or a stop ends the copy; fileSize
            // is not used as a limit here.
            copy(in, file, 0, Long.MAX_VALUE);
            // True only when the copy ended without a stop, that is, when the stream was read to
            // its end.
            return !isStopping();
        }
        finally {
            in.close();
        }
    }
}
