/*
 * Holds a torrent's name, set in the constructor and only read afterwards.
 */
package megabyte.tdm.torrentmanager.pojo;

public final class TorrentInfo {
    private String name;

    public TorrentInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
