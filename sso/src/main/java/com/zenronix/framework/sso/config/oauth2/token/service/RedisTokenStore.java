/*
 * Persists each token-to-authorization entry in Redis under a key built from a prefix, the type
 * and the token. Each entry expires by type: access tokens after cache.ttl.access_token seconds
 * (default 1800, half an hour) and refresh tokens after cache.ttl.refresh_token seconds (default
 * 28800, eight hours).
 */
package com.zenronix.framework.sso.config.oauth2.token.service;

import com.zenronix.core.exceptions.ServiceException;
import com.zenronix.framework.sso.config.oauth2.code.CodeRequestCombineAuthorization;

import java.util.concurrent.TimeUnit;

import org.apache.oltu.oauth2.common.OAuth;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;

public class RedisTokenStore extends AbstractCachableTokenStore {
	
	private static final String CACHE_KEY_PREFIX = OAuth.class.getSimpleName();

	@Value("${cache.ttl.access_token:1800}")	//默认半小时
	private Long accessTokenTtl;
	@Value("${cache.ttl.refresh_token:28800}") //默认8小时
	private Long refreshTokenTtl;

	@Autowired
	private RedisTemplate redisTemplate;
	
	@Override
	public void store(String token, CodeRequestCombineAuthorization authentication, String type) {
		// For example, type access_token and token abc give the key OAuth:access_token:abc,
		// because the prefix is the simple name of the OAuth class.
		String redisKey = CACHE_KEY_PREFIX + ":" + type + ":" + token;
		redisTemplate.opsForValue().set(redisKey, authentication);
		switch (type) {
		case "access_token":
			redisTemplate.expire(redisKey, accessTokenTtl, TimeUnit.SECONDS);
			break;
		case "refresh_token":
			redisTemplate.expire(redisKey, refreshTokenTtl, TimeUnit.SECONDS);
			break;
		default:
			// Any type other than the two labels throws ServiceException, but only after the value
			// has already been written by set().
			throw new ServiceException("不支持的token类型");
		}
	}
	
	@Override
	public CodeRequestCombineAuthorization read(String token, String type) {
		String redisKey = CACHE_KEY_PREFIX + ":" + type + ":" + token;
		// A missing or expired key gives null, which callers see as no authorization for the
		// token.
		return (CodeRequestCombineAuthorization) redisTemplate.opsForValue().get(redisKey);
	}

}
