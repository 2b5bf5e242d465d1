/*
 * Serializable snapshot of an authorization request and its principal, kept under an authorization
 * code until it is redeemed; Lombok supplies the accessors, and callers outside the package build
 * it through the builder because both constructors are restricted.
 */
package com.zenronix.framework.sso.config.oauth2.code;

import java.io.Serializable;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Builder
public class CodeRequestCombineAuthorization implements Serializable {
    private String clientId;
    private String redirectURI;
    private String responseType;
    private Set<String> scopes;
    private String state;

    Object principal;


}
