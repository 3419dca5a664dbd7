/*
 * Fields of the queued message for one stored record: user, product, row id as dataId, auth and
 * expiry times, and the order JSON.
 */
package com.prirefen.credit.xyltobacco.vo;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import lombok.Data;

@Data
public class XYLTobaccoDataMqRequest {

    private String productCode;

    private String userId;

    private String dataId;

    private Date authTime;

    private Date expiredTime;

    private JSONObject data;

}
