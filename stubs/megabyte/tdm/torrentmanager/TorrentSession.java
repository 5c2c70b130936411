package megabyte.tdm.torrentmanager;

/**
 * Stand-in for a session of the native torrent engine, which can't be had here: it holds nothing.
 */
public class TorrentSession {
}
