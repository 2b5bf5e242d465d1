/*
 * Registers the beans the OAuth2 server runs on: a client lookup service, an in-memory
 * authorization code store, a Redis-backed token store and a RestTemplate. The code store and the
 * token store each receive their own random string generator here, which they need before issuing
 * anything. Because they are returned as beans, Spring still injects their fields and runs their
 * initialization callbacks.
 */
package com.zenronix.framework.sso.config.oauth2;

import com.zenronix.framework.sso.config.oauth2.client.service.ClientService;
import com.zenronix.framework.sso.config.oauth2.client.service.ClientServiceImpl;
import com.zenronix.framework.sso.config.oauth2.code.service.AuthorizationCodeServices;
import com.zenronix.framework.sso.config.oauth2.code.service.InMemoryAuthorizationCodeServices;
import com.zenronix.framework.sso.config.oauth2.common.plugins.RandomValueStringGenerator;
import com.zenronix.framework.sso.config.oauth2.token.service.RedisTokenStore;
import com.zenronix.framework.sso.config.oauth2.token.service.TokenStore;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class Oauth2ServerConfiguration {

    @Bean
    public ClientService clientService(){
        return new ClientServiceImpl();
    }

    @Bean
    public AuthorizationCodeServices authorizationCodeServices (){
        AuthorizationCodeServices authorizationCodeServices = new InMemoryAuthorizationCodeServices();
        // The generator must be set before the first createAuthorizationCode call, which uses it
        // without a null check; codes get a generator built with 8 and tokens one built with 20.
        authorizationCodeServices.setGenerator(new RandomValueStringGenerator(8));
        return authorizationCodeServices;
    }

    @Bean
    public TokenStore tokenStore(){
        TokenStore tokenStore = new RedisTokenStore();
        tokenStore.setGenerator(new RandomValueStringGenerator(20));
        return tokenStore;
    }

    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder builder) {
        return builder.build();
    }

}
