/*
 * Exchanges an authorization code for an access token. The GET handler delegates to the POST
 * handler. That handler checks the grant type, the client and its secret, consumes the code, and
 * compares the code's client id and scopes and the redirect URI with the request. It then stores a
 * new token and returns it RSA-encrypted inside a JSON wrapper that also carries the session id
 * and the principal. Any exception is turned into an OAuth "invalid_grant" error with status 400.
 * Codes come from the authorize and SSO endpoints, and the SSO endpoint's AHTEL route decrypts
 * this wrapper.
 */
package com.zenronix.framework.sso.endpoint;

import com.zenronix.core.exceptions.ServiceException;
import com.zenronix.framework.sso.config.oauth2.client.SimpleClientInfo;
import com.zenronix.framework.sso.config.oauth2.client.service.ClientService;
import com.zenronix.framework.sso.config.oauth2.code.CodeRequestCombineAuthorization;
import com.zenronix.framework.sso.config.oauth2.code.service.AuthorizationCodeServices;
import com.zenronix.framework.sso.config.oauth2.common.util.JSONUtil;
import com.zenronix.framework.sso.config.oauth2.common.util.RSAUtils;
import com.zenronix.framework.sso.config.oauth2.token.service.TokenStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.oltu.oauth2.as.response.OAuthASResponse;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.OAuthResponse;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.thymeleaf.util.StringUtils;

/**
 * 申请access token
 */
@Controller
public class TokenEndpoint extends BaseEndpoint {
    protected Log logger = LogFactory.getLog(getClass());
    /**
     * Consulted only by the GET handler. Because GET is in the set, GET requests are accepted.
     */
    private Set<HttpMethod> allowedRequestMethods = new HashSet<>(Arrays.asList(HttpMethod.POST, HttpMethod.GET));
    /**
     * Initialised so that a client secret is required; nothing in this class changes it.
     */
    private boolean checkClientSecret = true;
    /**
     * Initialised to false and never changed in this class, so no refresh token is issued.
     */
    private boolean createRefreshToken = false;
    @Autowired
    private ClientService clientService;
    @Autowired
    private AuthorizationCodeServices authorizationCodeServices;
    @Autowired
    private TokenStore tokenStore;
    /**
     * Token lifetime from the cache.ttl.access_token property, defaulting to 1800. In this class
     * it is only reported to the client as expires_in.
     */
    @Value("${cache.ttl.access_token:1800}")
    private Long accessTokenTtl;

    @RequestMapping(value = "/oauth/token", method = RequestMethod.GET)
    @ResponseBody
    public HttpEntity getAccessToken(@RequestParam Map<String, String> parameters, HttpServletRequest request) throws HttpRequestMethodNotSupportedException, OAuthSystemException {
        // With GET in the allowed set this check passes, and the request is handled exactly like a
        // POST.
        if (!allowedRequestMethods.contains(HttpMethod.GET)) {
            throw new ServiceException("不支持get方法");
        }
        return postAccessToken(parameters, request);
    }

    @RequestMapping(value = "/oauth/token", method = RequestMethod.POST)
    @ResponseBody
    public HttpEntity postAccessToken(@RequestParam Map<String, String> parameters, HttpServletRequest request) throws HttpRequestMethodNotSupportedException, OAuthSystemException {
        OAuthResponse response;
        try {
            //校验grantType
            String grantType = parameters.get("grant_type");
            if (!grantType.equals(GrantType.AUTHORIZATION_CODE.toString())) {
                throw new ServiceException("仅支持grantType['authorization_code']");
            }

            //检查client
            String clientId = parameters.get("client_id");
            if (StringUtils.isEmptyOrWhitespace(clientId)) {
                throw new ServiceException("请求参数中必须包含client_id");
            }
            // The client is identified and, when required, its secret is matched before the code
            // is consumed.
            SimpleClientInfo dbClientInfo = this.clientService.loadByClientId(clientId);
            if (dbClientInfo == null) {
                throw new ServiceException("未识别的client:" + clientId);
            }
            if (checkClientSecret) {
                String clientSecret = parameters.get("client_secret");
                if (StringUtils.isEmptyOrWhitespace(clientSecret)) {
                    throw new ServiceException("请求参数中必须包含client_secret");
                }
                if (!dbClientInfo.getClientSecret().equals(clientSecret)) {
                    throw new ServiceException("client_secret不正确");
                }
            }

            //检查code
            String code = parameters.get("code");
            // The returned record holds the client id, scopes and principal captured when the code
            // was issued; null means the code is unknown to the service.
            CodeRequestCombineAuthorization combinedAuth = authorizationCodeServices.consumeAuthorizationCode(code);
            if (combinedAuth == null) {
                throw new ServiceException("非法的code");
            }
            if (!combinedAuth.getClientId().equals(clientId)) {
                throw new ServiceException("请求的client_id与code中信息不一致");
            }
            String scope = parameters.get("scope");
            // A requested scope must appear among the code's scopes; an omitted or blank scope
            // skips the check. For example, a code issued for {read, write} accepts scope=read but
            // rejects scope=admin.
            if (!StringUtils.isEmptyOrWhitespace(scope) && !combinedAuth.getScopes().contains(scope)) {
                throw new ServiceException("请求的scope超过code中申请的范围");
            }
            String redirectUrl = parameters.get("redirect_uri");
            // The redirect URI is checked against the client's registered URIs by the base-class
            // helper.
            checkRedirectURIMatch(redirectUrl, dbClientInfo);

            //生成access token
            Map<String, Object> tokenMap = new HashMap<>();
            // The wrapper holds the session id, the principal and the raw token. getSession()
            // creates a session if the request has none.
            tokenMap.put("sessionid", request.getSession().getId());
            tokenMap.put("user", combinedAuth.getPrincipal());
            String accessTokenVal = tokenStore.createAndStoreAccessToken(combinedAuth);
            tokenMap.put("access_token_value", accessTokenVal);
            String accessTokenStr = JSONUtil.getStringFromObject(tokenMap);

            // The wrapper is serialized to JSON and encrypted with the client's stored public key,
            // after newline characters are removed from the key text.
            OAuthASResponse.OAuthTokenResponseBuilder sb = OAuthASResponse.tokenResponse(HttpServletResponse.SC_OK)
                    .setAccessToken(RSAUtils.encryptByPublicKeyStr(accessTokenStr, dbClientInfo.getAccessTokenPublicKey().replace("\n", "")))
                    .setExpiresIn(String.valueOf(accessTokenTtl));
            if (createRefreshToken) {
                String refreshTokenValue = tokenStore.createAndStoreRefreshToken(combinedAuth);
                sb.setRefreshToken(refreshTokenValue);
            }
            response = sb.buildJSONMessage();
        } catch (Exception e) {
            logger.error(e.getMessage());
            // Whatever check failed, the client receives status 400 with error "invalid_grant" and
            // the exception message as the description.
            response = OAuthASResponse.errorResponse(HttpServletResponse.SC_BAD_REQUEST).
                    setError("invalid_grant").setErrorDescription(e.getMessage())
                    .buildJSONMessage();

        }
        // Both the success and error paths build an OAuthResponse, so the body and status are
        // always taken from it; success is 200.
        return new ResponseEntity(response.getBody(), HttpStatus.valueOf(response.getResponseStatus()));
    }


}
