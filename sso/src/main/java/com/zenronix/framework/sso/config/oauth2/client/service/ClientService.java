/*
 * Loads a client's registration by id and checks a source client's permission toward a target
 * client.
 */
package com.zenronix.framework.sso.config.oauth2.client.service;

import com.zenronix.framework.sso.config.oauth2.client.SimpleClientInfo;

public interface ClientService {
    SimpleClientInfo loadByClientId(String clientId);

    boolean checkPermission(String sourceClientId, String targetClientId);
}
