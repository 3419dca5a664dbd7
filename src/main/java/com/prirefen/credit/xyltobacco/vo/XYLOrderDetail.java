/*
 * Carries one ordered product line as strings; each field is marked @NotBlank, so a validator
 * rejects null, empty or whitespace-only values and reports the field's label as the message.
 */
package com.prirefen.credit.xyltobacco.vo;

import lombok.Data;
import org.hibernate.validator.constraints.NotBlank;

/**
 * Lombok generates getters, setters, equals, hashCode and toString; prices and quantities stay
 * strings, so nothing here checks that they are numeric.
 */
@Data
public class XYLOrderDetail {
    /**
     * 商品编码
     */
    @NotBlank(message = "商品编码")
    private String productId;
    /**
     * 商品名称
     */
    @NotBlank(message = "商品名称")
    private String productName;
    /**
     * 批发价
     */
    @NotBlank(message = "批发价")
    private String tradePrice;
    /**
     * 指导价、零售价
     */
    @NotBlank(message = "指导价、零售价")
    private String guidancePrice;
    /**
     * 需求量
     */
    @NotBlank(message = "需求量")
    private String requirement;
    /**
     * 订购量
     */
    @NotBlank(message = "订购量")
    private String orderQuantity;
    /**
     * 香烟类型
     */
    @NotBlank(message = "香烟类型")
    private String cigaretteType;


}
