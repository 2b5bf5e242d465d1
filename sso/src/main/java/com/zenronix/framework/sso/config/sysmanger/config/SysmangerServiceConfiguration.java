/*
 * Registers SysmanagerServiceImpl as the SysmangerService bean whenever the fake profile is not
 * active. With fake active, this bean is not created.
 */
package com.zenronix.framework.sso.config.sysmanger.config;

import com.zenronix.framework.sso.config.sysmanger.SysmanagerServiceImpl;
import com.zenronix.framework.sso.config.sysmanger.SysmangerService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * 配置默认的官方sysmanager系统信息接口对接类
 */
@Configuration
public class SysmangerServiceConfiguration {

    @Bean
    @Profile("!fake")
    public SysmangerService sysmangerService(){
        return new SysmanagerServiceImpl();
    }

}
