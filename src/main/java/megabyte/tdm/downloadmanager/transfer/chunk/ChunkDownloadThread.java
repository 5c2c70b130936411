/*
 * One thread per chunk, started by its own constructor. transfer walks the chunk's blocks: for
 * each one not yet finished, it asks for the range from the saved position to the block's end,
 * requires a 206 reply, and copies the body into the file at that offset. After each finished
 * block it moves one stride on and saves the chunk. run saves the chunk once more at the end and
 * tells the listener when the chunk is done.
 */
package megabyte.tdm.downloadmanager.transfer.chunk;

import android.app.DownloadManager;

import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import megabyte.tdm.db.Database;
import megabyte.tdm.downloadmanager.error.DownloadException;
import megabyte.tdm.downloadmanager.model.DownloadArtifact;
import megabyte.tdm.util.HttpUtils;

/**
 * Fetches the blocks of one chunk with range requests, from the saved offset on, and saves the
 * chunk's progress after each block and when it ends. It starts itself.
 */
public final class ChunkDownloadThread extends TransferThread {
    private URL url;
    private DownloadArtifact chunk;
    private ChunkListener listener;
    /**
     * The block start at construction, which the listener gets back.
     */
    private long chunkStart;

    public ChunkDownloadThread(String url, String path, long fileSize, int bufferSize, ChunkControl control,
            DownloadArtifact chunk, ChunkListener listener) throws MalformedURLException {
        super(path, fileSize, bufferSize, control);
        this.url = new URL(url);
        this.chunk = chunk;
        this.listener = listener;
        chunkStart = chunk.getBlockStart();
        // Started last, once every field is set.
        start();
    }

    @Override
    public void run() {
        super.run();
        Database.getChunkDao().save(chunk);

        if (isDone()) {
            listener.onChunkDone(chunkStart);
        }
    }

    @Override
    boolean transfer() throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            while (true) {
                // The last block is cut at the file size: block start 10000, block size 1000 and a
                // 10500-byte file give 10500.
                long blockEnd = Math.min(chunk.getBlockStart() + chunk.getBlockSize(), fileSize);

                // A block already finished, as in a chunk saved at its end, is not fetched again.
                if (chunk.getPosition() < blockEnd) {
                    HttpURLConnection connection = HttpUtils.getResponse(HttpUtils.requestRange(url, chunk.getPosition(), blockEnd - 1));
                    try {
                        // A 200 reply would carry the whole file from byte 0, which would land at
                        // the wrong offset.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                            throw new DownloadException("No partial content from URL: " + url, DownloadManager.ERROR_UNHANDLED_HTTP_CODE);
                        }
                        chunk.setPosition(copy(connection.getInputStream(), file, chunk.getPosition(), blockEnd));
                    }
                    finally {
                        connection.disconnect();
                    }

                    if (chunk.getPosition() < blockEnd) {
                        // The copy stopped short of the block's end: false, with the position kept
                        // for a resume.
                        return false;
                    }
                }

                // The last block keeps its offsets, so the bytes done stay exact.
                if (chunk.getBlockStart() + chunk.getStride() >= fileSize) {
                    return true;
                }

                chunk.setBlockStart(chunk.getBlockStart() + chunk.getStride());
                chunk.setPosition(chunk.getBlockStart());
                // Saved at every block boundary, so a resume starts at this block.
                Database.getChunkDao().save(chunk);
            }
        }
    }
}
