/*
 * Serializable value holding one string; it defines no equals or hashCode, so two instances
 * compare by identity even when their hashes match.
 */
package megabyte.tdm.torrentmanager.pojo;

import java.io.Serializable;

/**
 * A torrent, known by its info hash.
 */
public final class TorrentId implements Serializable {
    private String infoHash;

    public TorrentId(String infoHash) {
        this.infoHash = infoHash;
    }

    public String getInfoHash() {
        return infoHash;
    }
}
