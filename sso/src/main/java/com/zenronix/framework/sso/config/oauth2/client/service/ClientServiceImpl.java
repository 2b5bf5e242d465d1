/*
 * Implements client lookup and permission checks by passing each call unchanged to
 * SysmangerService.
 */
package com.zenronix.framework.sso.config.oauth2.client.service;

import com.zenronix.framework.sso.config.oauth2.client.SimpleClientInfo;
import com.zenronix.framework.sso.config.sysmanger.SysmangerService;

import org.springframework.beans.factory.annotation.Autowired;

public class ClientServiceImpl implements ClientService {

    /**
     * Spring injects this even though the object is built with new, because the configuration
     * returns it as a bean; the service cannot be used before that injection.
     */
    @Autowired
    private SysmangerService sysmangerService;


    @Override
    public SimpleClientInfo loadByClientId(String clientId) {
        return sysmangerService.loadClientByClientId(clientId);
    }


    @Override
    public boolean checkPermission(String sourceClientId, String targetClientId) {
        return sysmangerService.hasSsoPermission(sourceClientId, targetClientId);
    }
}
