/*
 * Holds one order with its number, date, totals and status as strings that must not be blank, and
 * cascades Bean Validation into each detail via @Valid; a null or empty details list still passes.
 */
package com.prirefen.credit.xyltobacco.vo;

import java.util.List;

import javax.validation.Valid;

import org.hibernate.validator.constraints.NotBlank;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals/hashCode and toString from every field, including the
 * details list.
 */
@Data
public class XYLOrder {
    //订单编号
    @NotBlank(message = "订单编号")
    private String orderNo;
    //订单日期
    @NotBlank(message = "订单日期")
    private String orderDate;
    //订单总数量
    @NotBlank(message = "订单总数量")
    private String orderTotal;
    //订单总金额
    @NotBlank(message = "订单总金额")
    private String orderTotalAmount;
    //订单状态
    @NotBlank(message = "订单状态")
    private String orderStatus;
    //订单详情信息
    @Valid
    private List<XYLOrderDetail> orderDetails;
}
