package megabyte.tdm.torrentmanager;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import megabyte.tdm.torrentmanager.pojo.TorrentId;
import megabyte.tdm.torrentmanager.pojo.TorrentInfo;

/**
 * Stand-in for the bridge to the native torrent engine, which can't be had here: it keeps the
 * torrents added from magnet links in memory and transfers nothing.
 */
public final class TorrentManagerJni {
    private static final TorrentManagerJni instance = new TorrentManagerJni();

    private Map<String, TorrentInfo> torrents = new LinkedHashMap<String, TorrentInfo>();

    public static TorrentManagerJni getInstance() {
        return instance;
    }

    /**
     * Adds the torrent of a magnet link: the info hash from xt=urn:btih:, the name from dn, or
     * the hash when dn is missing. A link without a hash adds nothing and gives null.
     */
    public synchronized TorrentId addMagnet(String magnetUri) {
        String hash = null;
        String name = null;

        for (String parameter : magnetUri.substring(magnetUri.indexOf('?') + 1).split("&")) {
            String value = URLDecoder.decode(parameter.substring(parameter.indexOf('=') + 1), StandardCharsets.UTF_8);
            if (parameter.startsWith("xt=urn:btih:")) {
                hash = value.substring("urn:btih:".length());
            }
            else if (parameter.startsWith("dn=")) {
                name = value;
            }
        }

        if (hash == null) {
            return null;
        }

        torrents.put(hash, new TorrentInfo(name == null ? hash : name));
        return new TorrentId(hash);
    }

    public synchronized List<TorrentId> getTorrents() {
        List<TorrentId> ids = new ArrayList<TorrentId>();
        for (String hash : torrents.keySet()) {
            ids.add(new TorrentId(hash));
        }
        return ids;
    }

    public synchronized TorrentInfo getTorrentInfo(TorrentId torrentId) {
        return torrents.get(torrentId.getInfoHash());
    }

    public synchronized String getMagnetLink(TorrentId torrentId) {
        return "magnet:?xt=urn:btih:" + torrentId.getInfoHash() + "&dn="
                + URLEncoder.encode(getTorrentInfo(torrentId).getName(), StandardCharsets.UTF_8);
    }
}
