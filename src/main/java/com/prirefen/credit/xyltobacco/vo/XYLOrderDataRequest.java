/*
 * Carries one customer's collected data submission: profile, licence, marketing and bank fields as
 * required non-blank strings, plus a required non-empty list of orders. Validation cascades
 * through each order down to its detail lines. Four trailing fields carry no constraints and sit
 * alongside the validated payload.
 */
package com.prirefen.credit.xyltobacco.vo;

import java.util.List;

import javax.validation.Valid;

import org.hibernate.validator.constraints.NotBlank;
import org.hibernate.validator.constraints.NotEmpty;

import lombok.Data;

/**
 * Lombok generates the accessors; for the boolean field the getter is isSuccessed, not
 * getSuccessed.
 */
@Data
public class XYLOrderDataRequest{
    @NotBlank(message = "token")
    private String otherId;
    //数据采集时间
    @NotBlank(message = "数据采集时间")
    private String createDateTime;
    //客户登录时账号
    @NotBlank(message = "客户登录时账号")
    private String customerLoginPhone;
    //客户名称
    @NotBlank(message = "客户名称")
    private String customerName;
    //客户简称
    @NotBlank(message = "客户简称")
    private String abbreviationName;
    //客户编码
    @NotBlank(message = "客户编码")
    private String customerId;
    //客户简码
    @NotBlank(message = "客户简码")
    private String customerSimpleCode;
    //许可证号
    @NotBlank(message = "许可证号")
    private String licenseKey;
    //客户电话
    @NotBlank(message = "客户电话")
    private String customerPhone;
    //负责人
    @NotBlank(message = "负责人")
    private String responsiblePerson;
    //负责人电话
    @NotBlank(message = "负责人电话")
    private String responsiblePersonPhone;
    //地址
    @NotBlank(message = "地址")
    private String customerAddress;
    //营销中心
    @NotBlank(message = "营销中心")
    private String marketingCenter;
    //营销部
    @NotBlank(message = "营销部")
    private String marketingDepartment;
    //客户经理
    @NotBlank(message = "客户经理")
    private String customerManager;
    //客户经理联系电话
    @NotBlank(message = "客户经理联系电话")
    private String customerManagerPhone;
    //零售业态
    @NotBlank(message = "零售业态")
    private String retailFormat;
    //市场类别
    @NotBlank(message = "市场类别")
    private String marketCategory;
    //经营规模
    @NotBlank(message = "经营规模")
    private String customerScale;
    //档口信息
    @NotBlank(message = "档口信息")
    private String customerStall;
    //开户银行
    @NotBlank(message = "开户银行")
    private String customerBank;
    //银行卡号
    @NotBlank(message = "银行卡号")
    private String customerBankCard;
    /**
     * These four fields carry no constraints, so validation passes when they are null, and
     * successed stays false until it is set.
     */
    private String userName;
    private String userPassword;
    private String url;
    private boolean successed;
    //订单信息
    @Valid
    @NotEmpty(message = "订单信息")
    private List<XYLOrder> orders;
}
