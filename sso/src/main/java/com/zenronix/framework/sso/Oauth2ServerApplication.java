/*
 * Boots the OAuth2 single sign-on server through Spring Boot, scanning and auto-configuring from
 * this package.
 */
package com.zenronix.framework.sso;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class Oauth2ServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(Oauth2ServerApplication.class, args);
    }

}
