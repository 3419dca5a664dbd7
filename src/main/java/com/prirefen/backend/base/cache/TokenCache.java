/*
 * Reads the request the auth page platform stored in Redis under a raw token key and parses its
 * JSON back into an AuthPageUrlReq.
 */
package com.prirefen.backend.base.cache;

import com.alibaba.fastjson.JSON;
import com.prirefen.backend.base.vo.AuthPageUrlReq;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 读取授权页平台以token为键存入Redis的AuthPageUrlReq(JSON)
 */
@Component
public class TokenCache {

    @Autowired
    private StringRedisTemplate redisTemplate;

    public AuthPageUrlReq findToken(String token) {
        String json = redisTemplate.opsForValue().get(token);
        // An absent key gives null, so callers must handle an unknown token.
        return json == null ? null : JSON.parseObject(json, AuthPageUrlReq.class);
    }
}
