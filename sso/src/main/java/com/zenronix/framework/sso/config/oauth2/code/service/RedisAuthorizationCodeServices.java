/*
 * Stores authorization codes in Redis as values under keys prefixed with CACHE_KEY_PREFIX, each
 * expiring after codeTtl seconds, so codes survive restarts and are visible to every server
 * instance sharing the same Redis.
 */
package com.zenronix.framework.sso.config.oauth2.code.service;

import com.zenronix.framework.sso.config.oauth2.code.CodeRequestCombineAuthorization;

import java.util.concurrent.TimeUnit;

import org.apache.oltu.oauth2.common.OAuth;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;

public class RedisAuthorizationCodeServices extends AbstractCachableAuthorizationCodeServices {
    /**
     * Evaluates to "OAuth:code", so code abc is stored under the key "OAuth:code:abc".
     */
    public final static String CACHE_KEY_PREFIX = OAuth.class.getSimpleName() + ":" + "code";

    @Value("${cache.ttl.code:300}")
    private Long codeTtl;
    @Autowired
    private RedisTemplate redisTemplate;

    @Override
    public void store(final String code, final CodeRequestCombineAuthorization authentication) {
        String redisKey = CACHE_KEY_PREFIX + ":" + code;
        redisTemplate.opsForValue().set(redisKey, authentication);
        // The TTL is applied as a separate command after the write and defaults to 300 seconds.
        redisTemplate.expire(redisKey, codeTtl , TimeUnit.SECONDS);
    }

    @Override
    public CodeRequestCombineAuthorization remove(final String code) {
        String redisKey = CACHE_KEY_PREFIX + ":" + code;
        // GETDEL reads and deletes in one step, so a code redeemed twice at once is returned once.
        return (CodeRequestCombineAuthorization) redisTemplate.opsForValue().getAndDelete(redisKey);
    }
}
