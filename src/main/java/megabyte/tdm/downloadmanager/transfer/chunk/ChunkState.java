/*
 * Outcome flags of one transfer thread, read from other threads; getErrorReason is zero while
 * hasError is false.
 */
package megabyte.tdm.downloadmanager.transfer.chunk;

public interface ChunkState {
    boolean isDone();

    /**
     * True once the thread has ended without writing all its bytes.
     */
    boolean isStopped();

    boolean hasError();

    int getErrorReason();
}
