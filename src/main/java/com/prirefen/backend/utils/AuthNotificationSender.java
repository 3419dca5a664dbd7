/*
 * Static helpers that report an authorisation result to a request's notifyUrl and build the
 * redirect back to the merchant's page.
 */
package com.prirefen.backend.utils;

import com.prirefen.backend.base.constants.ResultCode;
import com.prirefen.backend.base.vo.AuthPageUrlReq;
import com.prirefen.backend.base.vo.ResponseBean;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

public class AuthNotificationSender {

    /**
     * 向授权请求的通知地址发送授权结果
     */
    public static String send(AuthPageUrlReq authPageUrlReq, ResultCode resultCode, Map<String, Object> data) {
        ResponseBean<Map<String, Object>> responseBean = new ResponseBean<>(resultCode);
        responseBean.setData(data);
        // The posted body is the ResponseBean as JSON; the remote reply body is returned as text
        // and is not checked here.
        return OkHttpClientUtil.postObject(authPageUrlReq.getNotifyUrl(), responseBean);
    }

    /**
     * 在跳转地址上拼接商户的callbackData参数
     */
    public static String buildRedirectURL(String url, AuthPageUrlReq authPageUrlReq) throws URISyntaxException {
        // A malformed url fails here with URISyntaxException before any parameter is added.
        UriComponentsBuilder builder = UriComponentsBuilder.fromUri(new URI(url));
        if (authPageUrlReq.getCallbackData() != null) {
            // Keys and values are percent-encoded here and build(true) then treats the whole URI
            // as already encoded, so nothing is encoded twice; existing query parameters stay,
            // e.g. done?step=1 with orderNo "A 1" gives done?step=1&orderNo=A%201.
            authPageUrlReq.getCallbackData().forEach((k, v) -> builder.queryParam(
                    UriUtils.encodeQueryParam(k, StandardCharsets.UTF_8), UriUtils.encodeQueryParam(v, StandardCharsets.UTF_8)));
        }
        return builder.build(true).toUriString();
    }
}
