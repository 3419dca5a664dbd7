/*
 * Integration tests for the order-data push endpoint. Each push is built as the gateway does it:
 * fastjson text with sorted keys, AES-encrypted with xyl.aes-key, signed with the MD5 of that
 * plaintext followed by the key. The tests then check the stored row, the notification sent to
 * REMOTE, the queued message and the error codes for bad pushes.
 */
package com.prirefen.credit.xyltobacco.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.prirefen.backend.base.constants.ResultCode;
import com.prirefen.backend.utils.EncryptUtils;
import com.prirefen.credit.xyltobacco.ServiceTestBase;
import com.prirefen.credit.xyltobacco.util.AesUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Supplies CapturedOutput so a test can check what the service printed to stdout.
 */
@ExtendWith(OutputCaptureExtension.class)
class CallbackControllerTest extends ServiceTestBase {

    @Value("${xyl.aes-key}")
    private String aesKey;

    @Value("${xyl.queue.authData}")
    private String queueName;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private AmqpAdmin amqpAdmin;

    @Autowired
    private AmqpTemplate amqpTemplate;

    private JSONObject orderData(String token) throws Exception {
        // Read relative to the working directory, so tests must run from the project root; otherId
        // carries the token that ties the push to its Redis entry.
        JSONObject json = JSON.parseObject(Files.readString(Path.of("stubs/order-data.json")));
        json.put("otherId", token);
        return json;
    }

    private ResultActions push(JSONObject json, String signature) throws Exception {
        // MapSortField fixes the key order so the signature and the ciphertext cover the same
        // text.
        String sorted = JSON.toJSONString(json, SerializerFeature.MapSortField);
        // A null signature means sign correctly; any other value is sent as given.
        return mvc.perform(post("/api/xyl_tobacco/orderData").contentType(MediaType.APPLICATION_JSON)
                .header("signature", signature == null ? EncryptUtils.md5(sorted + aesKey) : signature)
                .content(AesUtil.base64StrEncode(aesKey, sorted)));
    }

    @Test
    void orderDataIsStoredNotifiedAndQueued(CapturedOutput output) throws Exception {
        String token = storeToken();
        // Clears leftovers so the receive below gets this test's message.
        amqpAdmin.purgeQueue(queueName, false);
        // Reply for the service's POST to /notify.
        REMOTE.enqueue(new MockResponse().setBody("ok"));

        String body = push(orderData(token), null).andExpect(jsonPath("$.code").value(0))
                .andReturn().getResponse().getContentAsString();
        // On success data holds the new row id.
        long id = JSON.parseObject(body).getLongValue("data");

        assertEquals(42L, jdbcTemplate.queryForObject("select user_id from tobacco_data where id = ?", Long.class, id));

        // Waits up to five seconds; a missing notification gives null here and fails on getPath.
        RecordedRequest notification = REMOTE.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/notify", notification.getPath());
        JSONObject notice = JSON.parseObject(notification.getBody().readUtf8());
        assertEquals(0, notice.getIntValue("code"));
        // callbackData from storeToken comes back inside the notification's data.
        assertEquals("A 1", notice.getJSONObject("data").getString("orderNo"));

        // Read as a JSON string; after 5000 ms with no message the call gives null.
        JSONObject message = JSON.parseObject((String) amqpTemplate.receiveAndConvert(queueName, 5000));
        assertEquals(String.valueOf(id), message.getString("dataId"));
        assertEquals("XYL_TOBACCO", message.getString("productCode"));
        JSONObject data = message.getJSONObject("data");
        // The count of two follows from the orders in stubs/order-data.json.
        assertEquals(2, data.getJSONArray("orders").size());
        assertEquals(token, data.getString("otherId"));
        // These keys of the pushed data must be absent from the queued copy.
        for (String removed : new String[]{"userName", "userPassword", "url", "successed"}) {
            assertTrue(!data.containsKey(removed), removed);
        }
        // The key must not appear in captured stdout either, so printing the raw push would fail
        // this test.
        assertFalse(output.getOut().contains("userPassword"));
    }

    @Test
    void decodedPlaintextHasNoZeroPadding() throws Exception {
        String plain = "{\"otherId\":\"t\"}";
        // A round trip must return the exact text, so decoding has to strip any padding that
        // encoding added.
        assertEquals(plain, AesUtil.base64StrDecode(aesKey, AesUtil.base64StrEncode(aesKey, plain)));
    }

    @Test
    void rejectedPushesAnswerTheirCodes() throws Exception {
        // An empty body cannot be decrypted and is answered with DECODER_FAILD.
        mvc.perform(post("/api/xyl_tobacco/orderData").contentType(MediaType.APPLICATION_JSON).content(""))
                .andExpect(jsonPath("$.code").value(ResultCode.DECODER_FAILD.getCode()));

        // A well-formed but wrong 32-hex signature is answered with ILLEGAL_SIGNATURE.
        push(orderData(storeToken()), "0123456789abcdef0123456789abcdef")
                .andExpect(jsonPath("$.code").value(ResultCode.ILLEGAL_SIGNATURE.getCode()));

        JSONObject missingName = orderData(storeToken());
        // Dropping a required field gives code 1 with that field's Chinese label in the message.
        missingName.remove("customerName");
        push(missingName, null).andExpect(jsonPath("$.code").value(1))
                .andExpect(jsonPath("$.message").value("客户名称 以上信息不能为空"));

        // An unknown token is still answered with code 0, but data is 0 instead of a row id.
        push(orderData("unknown-token"), null).andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data").value(0));
    }
}
