/*
 * Builds signed form requests that ask the XYL endpoint for an authorization page, and turns XYL
 * order callbacks into a stored record, a success notification and a queue message. register
 * serializes the page parameters into bizContent, signs the flattened request with XYLMd5 using
 * the configured key, and posts it. processOrderData resolves the callback's otherId through
 * TokenCache to the authorization request that started the flow. Only when that lookup succeeds
 * does it insert a TobaccoData row, notify the caller and publish to the configured queue.
 */
package com.prirefen.credit.xyltobacco.serivce;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirefen.backend.base.cache.TokenCache;
import com.prirefen.backend.base.constants.ResultCode;
import com.prirefen.backend.base.vo.AuthPageUrlReq;
import com.prirefen.backend.utils.AuthNotificationSender;
import com.prirefen.backend.utils.DateTimeUtils;
import com.prirefen.backend.utils.OkHttpClientUtil;
import com.prirefen.credit.xyltobacco.mapper.TobaccoDataMapper;
import com.prirefen.credit.xyltobacco.model.TobaccoData;
import com.prirefen.credit.xyltobacco.util.XYLMd5;
import com.prirefen.credit.xyltobacco.vo.XYLPageRequest;
import com.prirefen.credit.xyltobacco.vo.XYLRequest;
import com.prirefen.credit.xyltobacco.vo.XYLResponse;
import com.prirefen.credit.xyltobacco.vo.XYLTobaccoDataMqRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;

import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class XYLService {
    private static final String JUMP_METHOD = "spm.feitai.tobacco.auth";

    /**
     * Number of days authorized data stays valid; with the default 7, data authorized now gets an
     * expiry seven days later.
     */
    @Value("${app.duration.authdata:7}")
    private Integer authDataDuration;

    @Value("${xyl.appId}")
    private String appId;

    @Value("${xyl.url}")
    private String url;

    @Value("${xyl.md5.key}")
    private String md5Key;

    @Value("${xyl.queue.authData}")
    private String queueName;

    @Autowired
    private TobaccoDataMapper tobaccoDataMapper;

    @Autowired
    private AmqpTemplate rabbitTemplate;
    @Autowired
    private TokenCache tokenCache;

    /**
     * processOrderData later reads otherId from the callback and looks it up in TokenCache, so the
     * value passed here has to be the cached token for the flow to complete.
     */
    public XYLResponse register(String userId, String backUrl, String otherId) {


        XYLPageRequest xylPageRequest=new XYLPageRequest();
        xylPageRequest.setOtherId(otherId);
        xylPageRequest.setBackUrl(backUrl);
        xylPageRequest.setUserId(userId);


        XYLRequest xylRequest=new XYLRequest();
        xylRequest.setAppId(appId);
        xylRequest.setMethod(JUMP_METHOD);
        xylRequest.setTimestamp(System.currentTimeMillis()+"");
        xylRequest.setBizContent(JSON.toJSONString(xylPageRequest));

        // json不接受参数排序 必须转成Map
        Map<String, String> map = JSON.parseObject(JSON.toJSONString(xylRequest), Map.class);

        // The signature is computed while sign itself is still unset and covers the keys in
        // TreeMap order, so the form fields below must carry exactly the values that went into
        // that map.
        xylRequest.setSign(XYLMd5.sign(new TreeMap<>(map), md5Key));
        // okhttp3 方式调用
        FormBody formBody = new FormBody.Builder()
                .add("appId", appId)
                .add("bizContent", xylRequest.getBizContent())
                .add("charset", xylRequest.getCharset())
                .add("method", xylRequest.getMethod())
                .add("sign", xylRequest.getSign())
                .add("signType", xylRequest.getSignType())
                .add("timestamp", xylRequest.getTimestamp())
                .add("version", xylRequest.getVersion())
                .build();
        // The body is posted as form fields, and the raw response text is returned for parsing
        // below.
        String response = OkHttpClientUtil.postFormBody(url, formBody);

        //返回response是应该是{ "code" : "", "msg" : "" }的格式,在返回结果的时候是XYLResponse 需要序列化成对象，如果转失败就认为成功了
        try {
            return JSON.parseObject(response,XYLResponse.class);
        }catch (Exception e){
            XYLResponse xylResponse=new XYLResponse();
            // The unparsed body is kept on the response object so the caller still receives
            // whatever XYL sent back.
            xylResponse.setResponse(response);
            xylResponse.setCode("0000");
            return xylResponse;
        }

    }

    public Long processOrderData(String jsonData){
        JSONObject jsonObj = JSONObject.parseObject(jsonData);
        String token = jsonObj.getString("otherId");
        // An unknown token makes the method return null without storing, notifying or publishing
        // anything.
        AuthPageUrlReq authPageUrlReq = tokenCache.findToken(token);
        if(authPageUrlReq != null) {
            // The field removals further down happen after this record is built, so they shape
            // only the queue payload, not this row.
            TobaccoData orderData = new TobaccoData(jsonObj);
            // Long.parseLong throws NumberFormatException on a non-numeric userId, which aborts
            // the method before the insert.
            orderData.setUserId(Long.parseLong(authPageUrlReq.getUserId()));
            tobaccoDataMapper.insert(orderData);

            Map<String,Object> callbackDataMap = new HashMap<>();
            if(authPageUrlReq.getCallbackData() != null) {
                // Callback data is copied into a fresh map, so an absent map still yields an empty
                // one for the notification.
                authPageUrlReq.getCallbackData().forEach( (k, v) ->
                        callbackDataMap.put(k, v)
                );
            }
            AuthNotificationSender.send(authPageUrlReq, ResultCode.SUCCESS, callbackDataMap);
            XYLTobaccoDataMqRequest xylTobaccoDataMqRequest = new XYLTobaccoDataMqRequest();
            xylTobaccoDataMqRequest.setProductCode(authPageUrlReq.getProductCode());
            xylTobaccoDataMqRequest.setUserId(authPageUrlReq.getUserId());
            // The id is read only after the insert, because the queue message refers to the stored
            // row by this id.
            xylTobaccoDataMqRequest.setDataId(orderData.getId().toString());
            xylTobaccoDataMqRequest.setAuthTime(new Date());
            // Example: an authTime of noon on day D with the default duration gives an expiry of
            // noon on day D+7.
            xylTobaccoDataMqRequest.setExpiredTime(DateTimeUtils.addDays(xylTobaccoDataMqRequest.getAuthTime(), authDataDuration));
            //删除对请求字段的处理
            jsonObj.remove("userName");
            jsonObj.remove("userPassword");
            jsonObj.remove("url");
            jsonObj.remove("successed");
            // The trimmed callback object becomes the message payload, which is sent to the queue
            // as a JSON string.
            xylTobaccoDataMqRequest.setData(jsonObj);

            String jsonStr = JSONObject.toJSONString(xylTobaccoDataMqRequest);
            this.rabbitTemplate.convertAndSend(queueName, jsonStr);

            return  orderData.getId();
        }
        return null;
    }
}
