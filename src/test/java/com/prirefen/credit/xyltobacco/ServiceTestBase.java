/*
 * Base for full-context integration tests: it boots the whole application with MockMvc and points
 * xyl.url at a MockWebServer that also answers the notify path. storeToken writes an
 * AuthPageUrlReq to Redis as TokenCache reads it, giving each test a fresh token. Replies must be
 * enqueued on REMOTE in the order requests will reach it, and recorded requests are taken in
 * arrival order.
 */
package com.prirefen.credit.xyltobacco;

import com.alibaba.fastjson.JSON;
import com.prirefen.backend.base.vo.AuthPageUrlReq;

import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockWebServer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 启动完整的服务(真实的MariaDB、Redis、RabbitMQ)，MockWebServer充当新云联网关和通知地址
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ServiceTestBase {

    /**
     * Static so the DynamicPropertySource method, which runs before the context starts, can read
     * its address; url starts the server on first use.
     */
    protected static final MockWebServer REMOTE = new MockWebServer();

    @Autowired
    protected MockMvc mvc;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @DynamicPropertySource
    static void remoteUrls(DynamicPropertyRegistry registry) {
        // Every gateway call from the service lands on the /gateway path of REMOTE.
        registry.add("xyl.url", () -> REMOTE.url("/gateway").toString());
    }

    /**
     * 按授权页平台的方式在Redis中保存token
     */
    protected String storeToken() {
        AuthPageUrlReq authPageUrlReq = new AuthPageUrlReq();
        authPageUrlReq.setUserId("42");
        authPageUrlReq.setProductCode("XYL_TOBACCO");
        authPageUrlReq.setProcessUrl("http://tenant.test/done?step=1");
        authPageUrlReq.setFailUrl("http://tenant.test/fail");
        authPageUrlReq.setNotifyUrl(REMOTE.url("/notify").toString());
        authPageUrlReq.setParamsData(Map.of("userId", "42"));
        // The space in "A 1" lets tests check that redirects encode it as %20.
        authPageUrlReq.setCallbackData(Map.of("orderNo", "A 1"));
        // A random key per call keeps tests from sharing tokens; no expiry is set, so entries stay
        // in Redis.
        String token = UUID.randomUUID().toString();
        redisTemplate.opsForValue().set(token, JSON.toJSONString(authPageUrlReq));
        return token;
    }
}
