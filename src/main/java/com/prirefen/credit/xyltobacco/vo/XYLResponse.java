/*
 * Gateway reply; isSuccess compares code with the fixed string "0000", so a null code counts as
 * failure.
 */
package com.prirefen.credit.xyltobacco.vo;

import lombok.Data;

@Data
public class XYLResponse {

    private static final String SUCCESS_CODE = "0000";

    private String code;

    private String msg;

    //新云联返回的页面地址
    private String response;

    public boolean isSuccess() {
        return SUCCESS_CODE.equals(code);
    }

}
