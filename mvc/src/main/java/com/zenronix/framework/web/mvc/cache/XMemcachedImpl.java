/*
 * Stores, reads and deletes values in memcached through an XMemcached client, addressing each
 * entry by the cache name and key joined with a dot, so name "user" and key "42" become "user.42".
 * Configuration flags decide whether writes and deletes wait for a server reply and whether reads
 * also refresh the entry's expiry. The client is wired in through setMemcachedClient, which is
 * where the heartbeat and timeout settings get applied, so those setters must run first. Client
 * failures are logged and rethrown unchecked.
 */
package com.zenronix.framework.web.mvc.cache;

import com.zenronix.framework.osgi.commons.cache.CacheService;

import net.rubyeye.xmemcached.MemcachedClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMemcachedImpl implements CacheService {
    static final Logger logger = LoggerFactory.getLogger(XMemcachedImpl.class);
    static final String POINT_QUOTE = ".";

    MemcachedClient memcachedClient;
    /**
     * Expiry in seconds passed to every set and to getAndTouch; it stays 0 unless set, which
     * memcached reads as no expiry.
     */
    private int expireTime;

    /**
     * Client operation timeout; the default of 1000 is left to the client, and only a different
     * value is pushed to it.
     */
    private long opTimeout = 1000;//ms

    /**
     * When true, putCache and remove send fire-and-forget commands and cannot report whether the
     * server applied them.
     */
    private boolean withNoReply = true;

    public void setWithNoReply(boolean withNoReply) {
        this.withNoReply = withNoReply;
    }

    /**
     * When true, reads use getAndTouch, so each hit restarts the entry's expireTime countdown.
     */
    private boolean is_updataExp = Boolean.FALSE;

    public boolean isIs_updataExp() {
        return is_updataExp;
    }

    public void setIs_updataExp(boolean is_updataExp) {
        this.is_updataExp = is_updataExp;
    }

    public long getOpTimeout() {
        return opTimeout;
    }

    public void setOpTimeout(long opTimeout) {
        this.opTimeout = opTimeout;
    }

    private boolean enableHeartBeat = Boolean.TRUE;

    public void setEnableHeartBeat(boolean enableHeartBeat) {
        this.enableHeartBeat = enableHeartBeat;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public void setMemcachedClient(MemcachedClient memcachedClient) {
        this.memcachedClient = memcachedClient;
        // Heartbeat and timeout are copied into the client only here, so changing them after this
        // call does not reach the client already set.
        if (this.memcachedClient != null) {
            this.memcachedClient.setEnableHeartBeat(enableHeartBeat);
            if (opTimeout != 1000)
                this.memcachedClient.setOpTimeout(opTimeout);
        }
    }

    public void destroy() {
        try {
            memcachedClient.shutdown();
        } catch (Exception e) {
            logger.error("shutdown memcached client error:", e);
            e.printStackTrace();
        }
    }

    public void flush(String name) {
    }

    @Override
    public Object getCache(String cacheName, String cacheKey) {
        try {
            // String.valueOf and StringBuilder render a null name or key as "null", so such calls
            // still address a key rather than failing here.
            if (is_updataExp) {
                return memcachedClient.getAndTouch(new StringBuilder(String.valueOf(cacheName))
                        .append(POINT_QUOTE).append(cacheKey).toString(), expireTime);
            }
            return memcachedClient.get(new StringBuilder(String.valueOf(cacheName))
                    .append(POINT_QUOTE).append(cacheKey).toString());
        } catch (Throwable e) {
            logger.error("get memcached cache error:", e);
            throw new RuntimeException(e);
        }
    }

    public void init(){}

    @Override
    public <T> T putCache(String cacheName, String cacheKey, Object value) {
        try {
            if (withNoReply) {
                memcachedClient.setWithNoReply(new StringBuilder(String.valueOf(cacheName))
                        .append(POINT_QUOTE).append(cacheKey).toString(), expireTime, value);
                // With no reply there is no result, so callers get null here and a Boolean from
                // the acknowledged set below.
                return null;
            } else
                return (T) Boolean.valueOf(memcachedClient.set(new StringBuilder(String.valueOf(cacheName))
                        .append(POINT_QUOTE).append(cacheKey).toString(), expireTime, value));
        } catch (Throwable e) {
            logger.error("put memcached cache error:", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public <T> T remove(String cacheName, String cacheKey) {
        try {
            if (withNoReply) {
                memcachedClient.deleteWithNoReply(new StringBuilder(String.valueOf(cacheName))
                        .append(POINT_QUOTE).append(cacheKey).toString());
                // Reports TRUE even when the key did not exist, because no reply is awaited.
                return (T) Boolean.TRUE;
            } else {
                return (T) Boolean.valueOf(memcachedClient.delete(new StringBuilder(String.valueOf(cacheName))
                        .append(POINT_QUOTE).append(cacheKey).toString()));
            }
        } catch (Throwable e) {
            logger.error("remove memcached cache error:", e);
            throw new RuntimeException(e);
        }
    }

    public Object getAndUpdateCache(String cacheName, String cacheKey) {
        throw new RuntimeException("no implement");
    }
}
