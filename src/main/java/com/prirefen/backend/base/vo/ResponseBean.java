/*
 * Generic JSON response envelope; the ResultCode constructor fills code and message and leaves
 * data null until setData is called.
 */
package com.prirefen.backend.base.vo;

import com.prirefen.backend.base.constants.ResultCode;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ResponseBean<T> {

    private int code;

    private String message;

    private T data;

    public ResponseBean(ResultCode resultCode) {
        this.code = resultCode.getCode();
        this.message = resultCode.getMessage();
    }
}
