/*
 * Per-token request data parsed from Redis JSON through the Lombok setters; callbackData is
 * appended to redirect URLs and echoed in notifications.
 */
package com.prirefen.backend.base.vo;

import java.util.Map;

import lombok.Data;

/**
 * 授权页平台按token保存的请求信息
 */
@Data
public class AuthPageUrlReq {

    private String userId;

    private String productCode;

    //授权成功后跳转地址
    private String processUrl;

    //授权失败后跳转地址
    private String failUrl;

    //授权结果通知地址
    private String notifyUrl;

    private Map<String, String> paramsData;

    //商户自己的参数，原样带回
    private Map<String, String> callbackData;
}
