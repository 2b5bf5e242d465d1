/*
 * Active only under the fake profile: binds the sysmanager.fake.* properties into
 * FakeSysmangerProperties and registers FakeSysmangerServiceImpl, built with no arguments, as the
 * SysmangerService bean in place of a sysmanager reached over the network.
 */
package com.zenronix.framework.sso.config.sysmanger.config;

import com.zenronix.framework.sso.config.sysmanger.SysmangerService;
import com.zenronix.framework.sso.config.sysmanger.fake.FakeSysmangerServiceImpl;
import com.zenronix.framework.sso.config.sysmanger.fake.properties.FakeSysmangerProperties;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * profile为fake时，用配置文件中的用户、系统与验证码代替官方sysmanager系统
 */
@Configuration
@Profile("fake")
@EnableConfigurationProperties(FakeSysmangerProperties.class)
public class FakeSysmangerServiceConfiguration {

    @Bean
    public SysmangerService sysmangerService(){
        return new FakeSysmangerServiceImpl();
    }

}
