/*
 * Stands in for the system-management service with data held in memory. After Spring injects the
 * properties bean, afterPropertiesSet copies the configured users, clients and single login code
 * into local caches. Every lookup then scans those caches as a stream instead of calling a
 * backend, so lookups made before initialisation see empty caches.
 */
package com.zenronix.framework.sso.config.sysmanger.fake;

import com.zenronix.framework.sso.config.oauth2.client.SimpleClientInfo;
import com.zenronix.framework.sso.config.security.login.plugins.SimpleUserDetails;
import com.zenronix.framework.sso.config.sysmanger.SysmangerService;
import com.zenronix.framework.sso.config.sysmanger.fake.properties.FakeSysmangerProperties;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.oltu.oauth2.common.domain.client.BasicClientInfo;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 解耦模拟实现，构造依赖于配置文件的sysmanger假系统
 */
@Deprecated
public class FakeSysmangerServiceImpl implements SysmangerService, InitializingBean {

    private Set<SimpleUserDetails> userDetailsCache = new HashSet<>();
    private Set<SimpleClientInfo> clientsCache = new HashSet<>();
    private String defaultCode = null;

    @Autowired
    private FakeSysmangerProperties fakeSysmangerProperties;


    @Override
    public void afterPropertiesSet() throws Exception {
        userDetailsCache.addAll(fakeSysmangerProperties.getUserDetails());
        clientsCache.addAll(fakeSysmangerProperties.getClientInfos());
        defaultCode = fakeSysmangerProperties.getCode();
    }

    @Override
    public String getMobileLoginCode(String mobile) {
        return defaultCode;
    }

    @Override
    public String getLoginAcctByMobile(String mobile) {
        // Optional.get throws NoSuchElementException when no cached user has this mobile. If
        // several users match, which one comes first depends on HashSet iteration order.
        return userDetailsCache.stream().filter(item -> item.getMobile().equals(mobile)).findFirst().get().getLoginAcct();
    }

    @Override
    public SimpleUserDetails loadUserDetailsByLoginAcct(String loginAcct) {
        // Same lookup rule: no match throws NoSuchElementException instead of returning null.
        return userDetailsCache.stream().filter(item -> item.getLoginAcct().equals(loginAcct)).findFirst().get();
    }

    @Override
    public SimpleClientInfo loadClientByClientId(String clientId) {
        return clientsCache.stream().filter(item -> item.getClientId().equals(clientId)).findFirst().get();
    }

    @Override
    public boolean hasSsoPermission(String sourceClientId, String targetClientId) {
        // Grants SSO between any two configured clients in either direction. For example, with
        // clients a and b the pairs (a, b), (b, a) and (a, a) all give true, and any unknown id
        // gives false.
        List<String> clientIds = clientsCache.stream().map(BasicClientInfo::getClientId).collect(Collectors.toList());
        return clientIds.contains(sourceClientId) && clientIds.contains(targetClientId);
    }
}
