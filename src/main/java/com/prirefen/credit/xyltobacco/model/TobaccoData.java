/*
 * A stored row of order data; the constructor keeps only the JSON text, and userId is set
 * separately.
 */
package com.prirefen.credit.xyltobacco.model;

import com.alibaba.fastjson.JSONObject;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import lombok.Data;

/**
 * 新云联烟草订单数据
 */
@Data
public class TobaccoData {

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    private Long userId;

    //订单数据JSON
    private String orderData;

    public TobaccoData(JSONObject jsonObj) {
        this.orderData = jsonObj.toJSONString();
    }
}
