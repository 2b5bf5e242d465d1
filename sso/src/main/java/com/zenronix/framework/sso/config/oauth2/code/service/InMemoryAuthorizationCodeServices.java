/*
 * Keeps authorization codes in a bounded Guava cache in local memory, so codes are lost on restart
 * and are not shared between server instances.
 */
package com.zenronix.framework.sso.config.oauth2.code.service;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.zenronix.framework.sso.config.oauth2.code.CodeRequestCombineAuthorization;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;

public class InMemoryAuthorizationCodeServices extends AbstractCachableAuthorizationCodeServices implements InitializingBean {
    private Cache<String, CodeRequestCombineAuthorization> authorizationCodeStore;

    /**
     * Seconds, defaulting to 300; it is read only once, when the cache is built, and entries
     * expire that long after their last write or read.
     */
    @Value("${cache.ttl.code:300}")
    private Long codeTtl;


    @Override
    protected void store(final String code, final CodeRequestCombineAuthorization authentication) {
        authorizationCodeStore.put(code,authentication);
    }

    @Override
    protected CodeRequestCombineAuthorization remove(final String code) {
        // One atomic remove, so of two concurrent redemptions of one code only one gets it.
        return authorizationCodeStore.asMap().remove(code);
    }


    @Override
    public void afterPropertiesSet() {
        // The cache is built here rather than at construction because codeTtl is injected only
        // after the constructor runs; past 2000 entries Guava evicts codes early, and those codes
        // then fail to redeem.
        authorizationCodeStore = CacheBuilder.newBuilder()
                .maximumSize(2000)
                .expireAfterAccess(codeTtl, TimeUnit.SECONDS).build();
    }
}
