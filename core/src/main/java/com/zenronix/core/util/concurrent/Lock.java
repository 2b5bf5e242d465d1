package com.zenronix.core.util.concurrent;

/**
 * 可能要还有其他适用的分布式
 */
public interface Lock {


    /**
     * 获取锁标识默认过期时间默认锁持有者
     *
     * @param key 锁的标识 （非null，非空，非空字符串）
     * @return true = 获取成功；false = 获取失败或程序异常
     */
    boolean lock(String key);

    /**
     * 获取锁标识默认过期时间
     *
     * @param key   锁的标识 （非null，非空，非空字符串）
     * @param value 锁持有者的标志
     * @return true = 获取成功；false = 获取失败或程序异常
     */
    boolean lock(String key, String value);

    /**
     * 获取锁，默认锁持有者
     *
     * @param key        锁的标识 （非null，非空，非空字符串）
     * @param expireTime None-lock-overtime 锁过期时间
     * @return true = 获取成功；false = 获取失败或程序异常
     */
    boolean lock(String key, int expireTime);

    /**
     * 获取锁
     *
     * @param key        锁的标识 （非null，非空，非空字符串）
     * @param value      锁持有者的标志
     * @param expireTime None-lock-overtime 锁过期时间
     * @return true = 获取成功；false = 获取失败或程序异常
     */
    boolean lock(String key, String value, int expireTime);


    /**
     * 释放锁，默认锁持有者
     *
     * @param key 锁的标识 （非null，非空，非空字符串）
     * @return 释放结果 true = 释放成功；false = 释放失败或程序异常
     */
    boolean unlock(String key);

    /**
     * 释放锁
     *
     * @param key   锁的标识 （非null，非空，非空字符串）
     * @param value 锁持有者的标志
     * @return 释放结果 true = 释放成功；false = 释放失败或程序异常
     */
    boolean unlock(String key, String value);


}
