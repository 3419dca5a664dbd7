/*
 * Result codes paired with Chinese messages, which ResponseBean copies into its code and message;
 * SUCCESS is 0.
 */
package com.prirefen.backend.base.constants;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ResultCode {
    SUCCESS(0, "成功"),
    DECODER_FAILD(1001, "解密失败"),
    ILLEGAL_SIGNATURE(1002, "签名不合法"),
    SYSTEM_ERROR(9999, "系统错误");

    private final int code;
    private final String message;
}
