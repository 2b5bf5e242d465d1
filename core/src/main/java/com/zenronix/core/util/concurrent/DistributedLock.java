package com.zenronix.core.util.concurrent;

import com.zenronix.core.util.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 分布式锁, 可能要还有其他适用的分布式
 */
public abstract class DistributedLock implements Lock {

    // 锁过期时间
    private static final int DEFAULT_LOCK_EXPIRE_TIME = 10;

    private final Logger logger = LoggerFactory.getLogger(DistributedLock.class);


    /**
     * 获取锁持有者的标志
     *
     * @return 锁持有者的标志
     */
    abstract public String setLockHolder();

    /**
     * 获取当前锁持有者的标志
     */
    public abstract String getCurrentLockHolderId();

    /**
     * 获取锁，默认过期时间
     *
     * @param key 锁的标识 （非null）
     * @return true = 获取成功；false = 获取失败或程序异常
     */
    @Override
    public boolean lock(String key) {
        return lock(key, null);
    }

    /**
     * 获取锁，默认过期时间
     *
     * @param key   锁的标识 （非null）
     * @param value 锁持有者的标志
     * @return true = 获取成功；false = 获取失败或程序异常
     */
    @Override
    public boolean lock(String key, String value) {
        return lock(key, value, DEFAULT_LOCK_EXPIRE_TIME);
    }

    /**
     * 获取锁，默认标锁持有者的标志
     *
     * @param key        锁的标识 （非null）
     * @param expireTime None-lock-overtime 锁过期时间
     * @return true = 获取成功；false = 获取失败或程序异常
     */
    @Override
    public boolean lock(String key, int expireTime) {
        return lock(key, null, expireTime);
    }


    @Override
    public boolean lock(String key, String value, int expireTime) {

        // Blank keys are refused here, so acquire never sees a null, empty or whitespace-only key
        // and the call returns false without touching the lock store.
        if (Strings.isBlank(key)) {
            return false;
        }

        // Holder resolution order: caller value, then current holder id, then a fresh one from
        // setLockHolder; an empty string from the caller is passed through unchanged.
        if (value == null) {
            value = getCurrentLockHolderId();
            value = value == null ? setLockHolder() : value;
        }

        return acquire(key, value, expireTime);
    }


    /**
     * 释放锁
     *
     * @param key 锁的标识 （非null）
     * @return 释放结果
     */
    @Override
    public boolean unlock(String key) {
        // Releases under the current holder id; if that is null or blank the overload below
        // returns false instead of releasing.
        return unlock(key, getCurrentLockHolderId());
    }


    @Override
    public boolean unlock(String key, String value) {

        // Both key and holder must be non-blank so release never removes a lock without naming its
        // owner.
        if (Strings.isBlank(key) || Strings.isBlank(value)) {
            return false;
        }

        return release(key, value);
    }


    public abstract boolean acquire(String key, String value, int expireTime);

    public abstract boolean release(String key, String value);

}
