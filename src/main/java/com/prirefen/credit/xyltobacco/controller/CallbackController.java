/*
 * Receives order data notifications whose body the filter has already decrypted and
 * signature-checked, validates the bound request object, and hands it to the service as a JSON
 * string. Validation failures come back as a code 1 response listing the distinct messages;
 * otherwise the service's trace id is returned.
 */
package com.prirefen.credit.xyltobacco.controller;

import com.alibaba.fastjson.JSONObject;
import com.prirefen.backend.base.constants.ResultCode;
import com.prirefen.backend.base.vo.ResponseBean;
import com.prirefen.credit.xyltobacco.serivce.XYLService;
import com.prirefen.credit.xyltobacco.vo.XYLOrderDataRequest;

import java.util.HashSet;
import java.util.Set;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 新云联烟草订单数据回调通知
 */
@Controller
@RequestMapping("/api/xyl_tobacco")
public class CallbackController {

    @Autowired
    private XYLService xylService;

    /**
     * 订单数据通知
     */
    @RequestMapping(value = "/orderData", method = RequestMethod.POST)
    @ResponseBody
    public Object orderData(@RequestBody @Valid XYLOrderDataRequest orderDataRequest,
                            BindingResult br) throws Exception {
        // Binding and validation errors are reported in the response body with code 1 instead of
        // raising an exception, so the service is never called for an invalid request.
        if (br.hasErrors()) {
            return processErrorMsg(br);
        }

        // The validated object is serialized back to JSON with fastjson, so the service receives
        // the bound fields rather than the raw request text.
        Long traceId = xylService.processOrderData(JSONObject.toJSONString(orderDataRequest));

        return new ResponseBean<Long>(ResultCode.SUCCESS) {{
            // A null trace id from the service is reported as 0 so the data field is always a
            // number.
            setData(traceId == null ? 0L : traceId);
        }};
    }

    /**
     * 异常参数提示信息
     */
    private final ResponseBean<String> processErrorMsg(BindingResult br) {
        ResponseBean<String> responseBean = new ResponseBean();
        responseBean.setCode(1);
        StringBuffer msg = new StringBuffer();
        // The set drops repeated messages, for example two fields with the same default message
        // appear once; HashSet iteration gives no fixed order for the joined text.
        Set<String> errorSet = new HashSet<>();
        br.getAllErrors().forEach(objError -> {
            errorSet.add(objError.getDefaultMessage());
        });

        errorSet.forEach(defaultMessage -> {
            msg.append(defaultMessage).append(" ");
        });
        // The fixed suffix follows the space-separated messages, giving one line for all errors.
        msg.append("以上信息不能为空");
        responseBean.setMessage(msg.toString());
        return responseBean;
    }
}
