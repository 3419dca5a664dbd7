/*
 * Registers the decrypt-and-verify servlet filter on the single order data callback path and
 * passes it the AES key read from the xyl.aes-key property, so that the filter and its signature
 * check share that key.
 */
package com.prirefen.credit.xyltobacco.configuration;

import com.prirefen.credit.xyltobacco.filter.DecodeAndVerifyFilter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WebConfiguration {

    @Value("${xyl.aes-key}")
    private String aesKey;

    @Bean
    public FilterRegistrationBean decodeAndVerifyFilter() {

        FilterRegistrationBean registration = new FilterRegistrationBean();

        DecodeAndVerifyFilter decodeAndVerifyFilter = new DecodeAndVerifyFilter(aesKey);

        registration.setFilter(decodeAndVerifyFilter);
        // Only this exact path is filtered; requests to any other path reach their handlers
        // without decryption or signature checks.
        registration.addUrlPatterns("/api/xyl_tobacco/orderData");
        return registration;
    }

}
