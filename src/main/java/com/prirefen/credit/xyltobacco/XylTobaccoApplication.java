/*
 * Boots the Spring Boot service, scanning all of com.prirefen so shared backend beans such as
 * TokenCache load, and registering the tk.mybatis mappers.
 */
package com.prirefen.credit.xyltobacco;

import org.springframework.amqp.core.Queue;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

import tk.mybatis.spring.annotation.MapperScan;

@SpringBootApplication(scanBasePackages = "com.prirefen")
@MapperScan("com.prirefen.credit.xyltobacco.mapper")
public class XylTobaccoApplication {

    public static void main(String[] args) {
        SpringApplication.run(XylTobaccoApplication.class, args);
    }

    /**
     * Declares the queue named by xyl.queue.authData; this Queue constructor makes it durable, and
     * Spring declares it on the broker at startup.
     */
    @Bean
    public Queue authDataQueue(@Value("${xyl.queue.authData}") String queueName) {
        return new Queue(queueName);
    }
}
