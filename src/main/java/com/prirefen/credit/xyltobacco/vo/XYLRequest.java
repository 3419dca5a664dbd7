/*
 * Gateway request fields; charset, signType and version start as UTF-8, MD5 and 1.0, while
 * bizContent and sign are set by callers.
 */
package com.prirefen.credit.xyltobacco.vo;

import lombok.Data;

@Data
public class XYLRequest {

    private String appId;

    private String method;

    private String charset = "UTF-8";

    private String signType = "MD5";

    private String timestamp;

    private String version = "1.0";

    private String bizContent;

    private String sign;

}
