/*
 * Client registration record that adds a public and private key pair for access tokens, plus a
 * list of allowed redirect URIs, to the single redirect URI inherited from the base class.
 */
package com.zenronix.framework.sso.config.oauth2.client;

import java.util.ArrayList;
import java.util.List;

import org.apache.oltu.oauth2.common.domain.client.BasicClientInfo;

public class SimpleClientInfo extends BasicClientInfo {

    /**
     *  Token公钥
     */
    private String accessTokenPublicKey;

    /**
     * Token私钥
     */
    private String accessTokenPrivateKey;

    /**
     * Multiple callback urls are supported; falls back to the single redirect uri
     */
    private List<String> redirectUris = new ArrayList<>();

    public List<String> getRedirectUris() {
        // Lazily copies the single inherited redirect URI into the empty list, so with an empty
        // list and redirectUri "x" the result is ["x"]; the list itself is mutated, so later
        // changes to redirectUri are not reflected.
        if( redirectUris.isEmpty() && getRedirectUri() != null && !getRedirectUri().isEmpty()){
            redirectUris.add(redirectUri);
        }
        return redirectUris;
    }


    public String getAccessTokenPublicKey() {
        return accessTokenPublicKey;
    }

    public void setAccessTokenPublicKey(final String accessTokenPublicKey) {
        this.accessTokenPublicKey = accessTokenPublicKey;
    }


    public String getAccessTokenPrivateKey() {
        return accessTokenPrivateKey;
    }

    public void setAccessTokenPrivateKey(final String accessTokenPrivateKey) {
        this.accessTokenPrivateKey = accessTokenPrivateKey;
    }

    public void setRedirectUris(final List<String> redirectUris) {
        this.redirectUris = redirectUris;
    }


}
