/*
 * Drives a browser through the external crawler flow. The index handler looks up the token in the
 * token cache, registers the user with the service using a return URL that points back to this
 * controller's callback with the same token, and redirects to the address the service returns. The
 * callback handler looks the token up again and redirects to the cached success or failure URL
 * according to the result flag. Any missing token, failed registration or bad redirect URL ends at
 * the error page.
 */
package com.prirefen.credit.xyltobacco.controller;

import com.alibaba.fastjson.JSON;
import com.prirefen.backend.base.cache.TokenCache;
import com.prirefen.backend.base.vo.AuthPageUrlReq;
import com.prirefen.backend.utils.AuthNotificationSender;
import com.prirefen.credit.xyltobacco.serivce.XYLService;
import com.prirefen.credit.xyltobacco.vo.XYLResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.net.URISyntaxException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/authpage/xyl_tobacco")
@Api(value = "新云联爬虫入口")
public class TobaccoController {

    private static final Logger log = LoggerFactory.getLogger(TobaccoController.class);
    @Autowired
    private TokenCache tokenCache;
    @Autowired
    private XYLService xylService;
    @Value("${authPagePrefix}")
    private String authPagePrefix;

    @GetMapping("/index")
    @ApiOperation(value = "重定向到新云联烟草爬虫URL", httpMethod = "GET")
    public ModelAndView index(@RequestParam String token, HttpServletRequest request) {
        // A token absent from the cache skips registration and falls through to the error
        // redirect.
        AuthPageUrlReq authPageUrlReq = tokenCache.findToken(token);
        if (authPageUrlReq != null) {
            Map<String, String> paramsData = authPageUrlReq.getParamsData();
            String userId = paramsData.get("userId");
            // The same token is carried in the return URL so the callback can find the cached
            // request again.
            String returnUrl = getUrlPrefix(authPagePrefix, request) + "/authpage/xyl_tobacco/callback?token=" + token;

            XYLResponse xylResponse = xylService.register(userId, returnUrl, token);
            // An unsuccessful registration also ends at the error page; the response text is used
            // as the redirect target only on success.
            if (xylResponse.isSuccess()) {
                return new ModelAndView("redirect:" + xylResponse.getResponse());
            }
        }
        return new ModelAndView("redirect:/authpage/error");
    }

    @GetMapping("/callback")
    @ApiOperation(value = "新云联烟草爬虫回调", httpMethod = "GET")
    public ModelAndView callback(@RequestParam String token, @RequestParam("result") Integer result) {
        AuthPageUrlReq authPageUrlReq = tokenCache.findToken(token);

        // Stays the error page when the token is not in the cache.
        String url = "/authpage/error";
        try {
            if (authPageUrlReq != null) {
                // Only a result of 1 selects the process URL; any other value selects the fail
                // URL.
                if (result == 1) {
                    url = AuthNotificationSender.buildRedirectURL(authPageUrlReq.getProcessUrl(), authPageUrlReq);
                } else {
                    url = AuthNotificationSender.buildRedirectURL(authPageUrlReq.getFailUrl(), authPageUrlReq);
                }
            }
            log.info("callback redirect url<{}>  authPageUrlReq<{}>", url, JSON.toJSONString(authPageUrlReq));
            return new ModelAndView("redirect:" + url);
        } catch (URISyntaxException e) {
            log.error(String.format("callback error %s", e.getMessage()), e);
            return new ModelAndView("redirect:" + "/authpage/error");
        }
    }


    /**
     * A non-blank configured prefix is used as is; otherwise the prefix is rebuilt from the
     * current request.
     */
    private String getUrlPrefix(String prefix, HttpServletRequest request) {
        StringBuffer sb = new StringBuffer();
        if (StringUtils.isBlank(prefix)) {
            // The forwarded-scheme header takes precedence over the scheme in the request URL, so
            // a proxy can supply the scheme the browser actually used.
            String requestScheme = request.getHeader("X-Forwarded-Scheme");
            String requestUrl = request.getRequestURL().toString();
            if (StringUtils.isNotBlank(requestScheme)) {
                sb.append(requestScheme);
            } else {
                sb.append(StringUtils.substringBefore(requestUrl, "://"));
            }
            sb.append("://");
            // The authority is the text between the first "://" and the next "/", so host and port
            // are kept; for scheme http, authority h:8080 and context path /ctx the result is
            // those three joined as scheme, "://", authority and context path.
            sb.append(StringUtils.substringBetween(requestUrl, "://", "/"));
            if (StringUtils.isNotBlank(request.getContextPath())) {
                // A context path without a leading slash gets one, so it never runs into the
                // authority.
                if (request.getContextPath().startsWith("/")) {
                    sb.append(request.getContextPath());
                } else {
                    sb.append("/").append(request.getContextPath());
                }
            }
        } else {
            sb.append(prefix);
        }

        return sb.toString();
    }

}
