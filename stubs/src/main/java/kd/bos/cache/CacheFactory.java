// Stand-in for the host platform's caches: in memory, an entry with a timeout expires.
package kd.bos.cache;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final DistributeSessionlessCache sessionlessCache = new DistributeSessionlessCache();
    private final TempFileCache tempFileCache = new TempFileCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    /**
     * The region is ignored, so every region shares one cache here; the platform keeps each
     * region's keys apart.
     */
    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return sessionlessCache;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}
