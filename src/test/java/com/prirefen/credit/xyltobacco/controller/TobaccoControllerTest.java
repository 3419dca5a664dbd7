/*
 * Tests for the auth page flow: index looks up the token, registers the user with the gateway by a
 * signed form post and redirects to the page address the gateway returns; callback sends the user
 * back to processUrl or failUrl with callbackData appended.
 */
package com.prirefen.credit.xyltobacco.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirefen.credit.xyltobacco.ServiceTestBase;
import com.prirefen.credit.xyltobacco.util.XYLMd5;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

class TobaccoControllerTest extends ServiceTestBase {

    @Value("${xyl.md5.key}")
    private String md5Key;

    @Test
    void indexRegistersWithGatewayAndRedirectsToItsPage() throws Exception {
        String token = storeToken();
        // The gateway's plain-text body becomes the redirect target.
        REMOTE.enqueue(new MockResponse().setBody("http://xyl.test/auth?id=9"));

        mvc.perform(get("/authpage/xyl_tobacco/index").param("token", token))
                .andExpect(redirectedUrl("http://xyl.test/auth?id=9"));

        TreeMap<String, String> form = new TreeMap<>();
        // Values are URL-decoded into a TreeMap, which keeps the fields in key order for signing.
        for (String pair : REMOTE.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        // sign is taken out before recomputing, since it is checked against the signature of all
        // other fields.
        String sign = form.remove("sign");
        assertEquals(XYLMd5.sign(form, md5Key), sign);
        assertEquals(7, form.size());
        JSONObject bizContent = JSON.parseObject(form.get("bizContent"));
        assertEquals("42", bizContent.getString("userId"));
        assertEquals(token, bizContent.getString("otherId"));
        // backUrl is built from the incoming request's host, which MockMvc reports as localhost.
        assertEquals("http://localhost/authpage/xyl_tobacco/callback?token=" + token, bizContent.getString("backUrl"));
    }

    @Test
    void indexRedirectsToErrorOnGatewayErrorOrUnknownToken() throws Exception {
        // A JSON error body in place of a page address must lead to the error page.
        REMOTE.enqueue(new MockResponse().setBody("{\"code\":\"1001\",\"msg\":\"签名错误\"}"));
        mvc.perform(get("/authpage/xyl_tobacco/index").param("token", storeToken()))
                .andExpect(redirectedUrl("/authpage/error"));
        // Takes the recorded request so later tests reading REMOTE do not receive it.
        REMOTE.takeRequest(5, TimeUnit.SECONDS);

        // An unknown token fails before any gateway call, so no reply is enqueued for it.
        mvc.perform(get("/authpage/xyl_tobacco/index").param("token", "unknown-token"))
                .andExpect(redirectedUrl("/authpage/error"));
    }

    @Test
    void callbackReturnsToProcessOrFailUrlWithCallbackData() throws Exception {
        String token = storeToken();
        // result 1 picks processUrl, keeping its step=1 query and appending orderNo with the space
        // as %20.
        mvc.perform(get("/authpage/xyl_tobacco/callback").param("token", token).param("result", "1"))
                .andExpect(redirectedUrl("http://tenant.test/done?step=1&orderNo=A%201"));
        // result 0 picks failUrl, which gets the same orderNo parameter.
        mvc.perform(get("/authpage/xyl_tobacco/callback").param("token", token).param("result", "0"))
                .andExpect(redirectedUrl("http://tenant.test/fail?orderNo=A%201"));
    }
}
