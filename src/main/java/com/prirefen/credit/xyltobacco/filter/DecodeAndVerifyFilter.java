/*
 * Reads the whole encrypted request body, decrypts it with the AES key, checks the signature
 * header against an MD5 of the key-sorted JSON plus that key, and only then passes the request on
 * with the decrypted text. An empty body or a decrypt failure gives a decoder-failed response, a
 * missing or mismatched signature gives an illegal-signature response, and any other exception
 * gives a system-error response; in these cases the chain is not called.
 */
package com.prirefen.credit.xyltobacco.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.prirefen.backend.base.constants.ResultCode;
import com.prirefen.backend.base.vo.ResponseBean;
import com.prirefen.backend.utils.EncryptUtils;
import com.prirefen.credit.xyltobacco.util.AesUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Optional;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecodeAndVerifyFilter implements Filter {

    private static final Logger log = LoggerFactory.getLogger(DecodeAndVerifyFilter.class);
    static final String SIGNATURE = "signature";

    static final String REQUEST_TIME = "requestTime";
    static final String CONTENT_TYPE = "application/json;charset=utf-8";

    /**
     * Sixty seconds expressed in milliseconds, the age limit used by the request-time check.
     */
    static final long MAX_WAIT = 60 * 1000L;

    private String aesKey;

    public DecodeAndVerifyFilter() {
    }

    public DecodeAndVerifyFilter(String aesKey) {
        this.aesKey = aesKey;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain chain) throws IOException, ServletException {

        StringBuffer sb = new StringBuffer();
        InputStreamReader isr = new InputStreamReader(request.getInputStream());
        BufferedReader br = new BufferedReader(isr);
        String str = null;
        // Lines are appended without their line breaks, so a body split over several lines is
        // joined into one string before decryption.
        while ((str = br.readLine()) != null) {
            sb.append(str);
        }
        String orderDataRequest = sb.toString();

        try {
            log.info("orderDataRequest:{}", orderDataRequest);
            // An empty body is rejected before decryption is attempted.
            if (StringUtils.isEmpty(orderDataRequest)) {
                writeResponse(response, new ResponseBean(ResultCode.DECODER_FAILD));
                return;
            }
            try {
                //解密
                orderDataRequest = AesUtil.base64StrDecode(aesKey, orderDataRequest);
            } catch (Exception e) {
                log.error("orderDataRequest:{}", Optional.ofNullable(orderDataRequest).orElse("密文为空"), e);
                writeResponse(response, new ResponseBean(ResultCode.DECODER_FAILD));
                return;
            }

            log.info("jsonParam length:{}", orderDataRequest.length());

            // The signature is computed over the decrypted JSON, not over the ciphertext.
            if (!verifySignature(request, orderDataRequest)) {
                writeResponse(response, new ResponseBean(ResultCode.ILLEGAL_SIGNATURE));
                return;
            }
            // The original body stream has already been consumed by the read above, so the
            // decrypted text travels downstream in the wrapper instead.
            chain.doFilter(new ReadRequestWrapper((HttpServletRequest) request, orderDataRequest), response);
        } catch (Exception e) {
            log.error("orderDataRequest error", e);
            writeResponse(response, new ResponseBean(ResultCode.SYSTEM_ERROR));
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    /**
     * 响应并返回
     */
    private boolean writeResponse(ServletResponse response, Object responseBean) {
        try {
            response.setContentType(CONTENT_TYPE);
            response.getWriter().write(JSONObject.toJSONString(responseBean));
            response.getWriter().flush();
            return false;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                response.getWriter().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 校验签名：MD5(按字段排序的JSON + aesKey)
     */
    private boolean verifySignature(ServletRequest servletRequest, String jsonStr) {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        String signature = request.getHeader(SIGNATURE);
        log.info("signature:{}", signature);

        // A missing or empty signature header fails verification without parsing the body.
        if (StringUtils.isEmpty(signature)) {
            return false;
        }

        // Invalid JSON makes parsing throw, which the caller's outer catch turns into a
        // system-error response.
        Object obj = JSONObject.parse(jsonStr);
        // Sorting map fields makes the digest independent of the field order the sender used.
        String sortJsonStr = JSON.toJSONString(obj, SerializerFeature.MapSortField);
        return signature.equals(EncryptUtils.md5(sortJsonStr + aesKey));
    }

    /**
     * 检验请求时间是否过期
     */
    private boolean isExpiredRequestTime(String requestTime) {
        return StringUtils.isNumeric(requestTime) && System.currentTimeMillis()
                - Long.parseLong(requestTime) > MAX_WAIT;
    }
}
