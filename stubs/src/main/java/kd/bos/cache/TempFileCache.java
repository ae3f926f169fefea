// Stand-in for the host platform's temporary-file cache: files by key, and the access grants on
// temporary-file urls, each printed as it is made.
package kd.bos.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TempFileCache {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> grants = new ArrayList<>();

    public void put(String key, byte[] content) {
        files.put(key, content);
    }

    public boolean contains(String key) {
        return files.containsKey(key);
    }

    public void remove(String key) {
        files.remove(key);
    }

    public void grant(String url, String entityId, String permItem) {
        String grant = "url=" + url + " entityId=" + entityId + " permItem=" + permItem;
        grants.add(grant);
        System.out.println("[permission] " + grant);
    }

    public List<String> getGrants() {
        return grants;
    }
}
