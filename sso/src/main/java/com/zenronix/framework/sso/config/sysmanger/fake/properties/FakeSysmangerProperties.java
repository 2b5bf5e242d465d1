/*
 * Binds sysmanager.fake.* into two lists, users and client registrations, plus one code string,
 * and Lombok's @Data generates the accessors that the binder and FakeProfileMobileLoginTest call.
 */
package com.zenronix.framework.sso.config.sysmanger.fake.properties;

import com.zenronix.framework.sso.config.oauth2.client.SimpleClientInfo;
import com.zenronix.framework.sso.config.security.login.plugins.SimpleUserDetails;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

import lombok.Data;

/**
 * fake sysmanger的用户、系统与手机验证码，来自配置文件 sysmanager.fake.*
 */
@Data
@ConfigurationProperties(prefix = "sysmanager.fake")
public class FakeSysmangerProperties {

    /**
     * Both lists start empty, so a configuration without these keys gives an empty list, not null.
     */
    private List<SimpleUserDetails> userDetails = new ArrayList<>();

    private List<SimpleClientInfo> clientInfos = new ArrayList<>();

    /**
     * There is no default, so this stays null when sysmanager.fake.code is not configured.
     */
    private String code;

}
