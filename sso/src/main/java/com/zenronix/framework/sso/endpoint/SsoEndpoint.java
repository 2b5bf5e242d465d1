/*
 * Lets a client that already holds an access token for a user get an authorization code for
 * another, target client, so the same principal can be signed in there. Two POST routes feed one
 * shared handler. The standard route passes scope and state through, while the other route sends
 * an encrypted token wrapper and passes neither. The handler checks both clients, the token and
 * the source-to-target permission. It then issues a code bound to the token's principal and
 * returns it as JSON with the target's redirect URIs. Every failure becomes a JSON body with an
 * "error" key and status 500.
 */
package com.zenronix.framework.sso.endpoint;

import com.zenronix.core.exceptions.ServiceException;
import com.zenronix.core.util.json.JSON;
import com.zenronix.framework.sso.config.oauth2.client.SimpleClientInfo;
import com.zenronix.framework.sso.config.oauth2.client.service.ClientService;
import com.zenronix.framework.sso.config.oauth2.code.CodeRequestCombineAuthorization;
import com.zenronix.framework.sso.config.oauth2.code.service.AuthorizationCodeServices;
import com.zenronix.framework.sso.config.oauth2.common.util.RSAUtils;
import com.zenronix.framework.sso.config.oauth2.token.service.TokenStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.oltu.oauth2.common.utils.OAuthUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.thymeleaf.util.StringUtils;

@Controller
public class SsoEndpoint extends BaseEndpoint {
    protected Log logger = LogFactory.getLog(getClass());
    @Autowired
    private ClientService clientService;
    @Autowired
    private TokenStore tokenStore;
    @Autowired
    private AuthorizationCodeServices authorizationCodeServices;


    /**
     * The standard route. The token must be the raw value kept by the token store. scope is an
     * optional OAuth scope string that is decoded into a set when the new code is built.
     */
    @PostMapping(value = "/oauth/sso")
    @ResponseBody
    public HttpEntity sso_standard(@RequestParam("client_id") String sourceClientId,
                                   @RequestParam("target_client_id") String targetClientId,
                                   @RequestParam("access_token") String accessToken,
                                   @RequestParam(required = false, value = "scope") String scopes,
                                   @RequestParam(required = false, value = "state") String state) {
        return dealSsoRequest(sourceClientId, targetClientId, accessToken, scopes, state, SsoType.STANDARD);
    }

    @PostMapping("/oauth/ssologin")
    @ResponseBody
    public HttpEntity sso_ahtel(@RequestParam("client_id") String sourceClientId,
                                @RequestParam("target_client_id") String targetClientId,
                                @RequestParam("access_token") String accessToken,
                                @RequestParam(value = "orguuid", required = false) String orguuid) {
        // orguuid is only checked for emptiness and logged as a warning. It is never passed on,
        // and the request continues either way.
        if (StringUtils.isEmpty(orguuid)) {
            logger.warn("示例客户统一认证[orguuid]不能为空.......");
        }
        return dealSsoRequest(sourceClientId, targetClientId, accessToken, null, null, SsoType.AHTEL);
    }

    /**
     * The map is created outside the try so the catch block can reuse it for the error body. The
     * source client is loaded before any token work because the AHTEL branch needs its public key
     * to decode the token.
     */
    private HttpEntity dealSsoRequest(String sourceClientId, String targetClientId, String accessToken, String scopes, String state, SsoType ssoType) {
        Map<String, Object> map = new HashMap<>();
        try {
            // Identical source and target ids are rejected before any lookup; the error message
            // says single sign-on is not needed.
            if (sourceClientId.equals(targetClientId)) {
                throw new ServiceException("原系统与目标系统相同，无需单点登录");
            }
            //源client验证
            SimpleClientInfo srcClient = clientService.loadByClientId(sourceClientId);
            if (srcClient == null) {
                throw new ServiceException("未识别的源系统client_id[" + sourceClientId + "]");
            }

            // SsoType.AHTEL 处理  start
            if (ssoType == SsoType.AHTEL) {
                try {
                    // 转换accessToken 新的token包含原生token+user，首先用公钥解密，获得token原始值，解析json获得原始token
                    String decodedAccessTokenJsonStr = RSAUtils.decryptByPublicKeyStr(accessToken, srcClient.getAccessTokenPublicKey());
                    Map<String, Object> decodedAccessTokenJsonMap = JSON.parse(decodedAccessTokenJsonStr, Map.class);
                    accessToken = decodedAccessTokenJsonMap.get("access_token_value").toString();
                } catch (Exception e) {
                    throw new ServiceException("EXCORP-公钥验证accessToken失败");
                }
            }
            // SsoType.AHTEL 处理  end

            //目标客户验证
            SimpleClientInfo targetClient = clientService.loadByClientId(targetClientId);
            if (targetClient == null) {
                throw new ServiceException("未识别的目标系统target_client_id[" + targetClientId + "]");
            }
            // The target client must have at least one redirect URI.
            if (targetClient.getRedirectUris().isEmpty()) {
                throw new ServiceException("目标系统target_client_id[" + targetClientId + "]未配置有效的redirect_uri)");
            }
            // Blank entries are filtered out, and the second check catches a list made only of
            // blanks. For example, ["", " "] passes the first check but leaves candidateUris
            // empty.
            List<String> candidateUris = targetClient.getRedirectUris().stream().filter(uri -> !StringUtils.isEmptyOrWhitespace(uri)).collect(Collectors.toList());
            if (candidateUris.isEmpty()) {
                throw new ServiceException("目标系统target_client_id[" + targetClientId + "]未配置有效的redirect_uri)");
            }

            //源用户上下文验证
            CodeRequestCombineAuthorization combinedAuthCached = tokenStore.readAccessToken(accessToken);
            if (combinedAuthCached == null) {
                throw new ServiceException("access_token无效或已过期【" + accessToken + "】");
            }
            String accessTokensClientId = combinedAuthCached.getClientId();
            if (!accessTokensClientId.equals(sourceClientId)) {
                throw new ServiceException("access_token携带的系统信息与源系统client_id[" + sourceClientId + "]不一致");
            }
            //源 and 目标系统联系检查
            boolean hasSsoPermission = clientService.checkPermission(sourceClientId, targetClientId);
            if (!hasSsoPermission) {
                throw new ServiceException("源系统client_id[" + sourceClientId + "]无单点到目标系统target_client_id[" + targetClientId + "]的权限");
            }

            //生成
            CodeRequestCombineAuthorization newCombinedAuth = CodeRequestCombineAuthorization.builder()
                    .clientId(targetClientId)
                    .state(state).scopes(OAuthUtils.decodeScopes(scopes))
                    .principal(combinedAuthCached.getPrincipal()).build();
            String code = authorizationCodeServices.createAuthorizationCode(newCombinedAuth);
            map.put("code", code);
            // The first non-blank URI is offered as the default, and the full filtered list lets
            // the caller choose another.
            map.put("redirect_uri", candidateUris.get(0));
            map.put("candidate_redirect_uri_list", candidateUris);
            return new ResponseEntity(map, HttpStatus.OK);
        } catch (Exception e) {
            logger.error(e.getMessage());
            map.put("error", e.getMessage());
            return new ResponseEntity(map, HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }


    /**
     * Marks which route a request came through. Only AHTEL changes the handler, by decoding the
     * wrapped token first.
     */
    enum SsoType {
        STANDARD,
        AHTEL
    }
}
