/*
 * Handles the OAuth 2 authorization-code request. It parses the request with Oltu and checks the
 * response type, the client and the redirect URI. An anonymous caller gets the login view; a
 * logged-in caller gets a new code and is redirected back to the client. Any exception on the way,
 * including one thrown while the request is parsed, becomes an HTTP 500 response that carries the
 * exception message. Redirect URI matching and URL building come from the inherited base endpoint.
 */
package com.zenronix.framework.sso.endpoint;

import com.zenronix.core.exceptions.ServiceException;
import com.zenronix.framework.sso.config.oauth2.client.SimpleClientInfo;
import com.zenronix.framework.sso.config.oauth2.client.service.ClientService;
import com.zenronix.framework.sso.config.oauth2.code.CodeRequestCombineAuthorization;
import com.zenronix.framework.sso.config.oauth2.code.service.AuthorizationCodeServices;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.oltu.oauth2.as.request.OAuthAuthzRequest;
import org.apache.oltu.oauth2.common.message.types.ResponseType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;
import org.springframework.web.servlet.view.RedirectView;
import org.thymeleaf.util.StringUtils;

@Controller
public class AuthorizationEndpoint extends BaseEndpoint {
    protected Log logger = LogFactory.getLog(getClass());
    @Autowired
    private ClientService clientService;
    @Autowired
    private AuthorizationCodeServices authorizationCodeServices;


    /**
     * The client and redirect URI are checked before the login state, so an unknown client or a
     * mismatched redirect URI is rejected even for an anonymous caller instead of being sent to
     * the login page.
     */
    @RequestMapping(value = "/oauth/authorize")
    public Object authorize(@RequestParam Map<String, String> parameters, HttpServletRequest request, HttpServletResponse response, RedirectAttributes attr) {
        try {
            // The Oltu constructor reads and validates the OAuth parameters from the servlet
            // request itself. If it rejects the request, it throws here and the catch block below
            // produces the response.
            OAuthAuthzRequest oauthRequest = new OAuthAuthzRequest(request);


            //检查请求联系性
            SimpleClientInfo client = checkRequestParamsLeagueAndReturnDbClient(oauthRequest);

            //检查自定义redirect uri
            String redirectUriParameter = oauthRequest.getRedirectURI();
            checkRedirectURIMatch(redirectUriParameter, client);

            // An anonymous Spring Security authentication means no user has logged in yet. The
            // login view is then returned instead of a code.
            if (SecurityContextHolder.getContext().getAuthentication() instanceof AnonymousAuthenticationToken) {
                return openLoginPageView(request, attr, oauthRequest.getClientId());
            }

            // The record pairs the logged-in principal with the request's client id, response
            // type, redirect URI, state and scopes. The token endpoint later gets this record back
            // by consuming the returned code.
            CodeRequestCombineAuthorization combinedAuth = CodeRequestCombineAuthorization.builder()
                    .principal(SecurityContextHolder.getContext().getAuthentication().getPrincipal())
                    .clientId(oauthRequest.getClientId())
                    .responseType(oauthRequest.getResponseType())
                    .redirectURI(oauthRequest.getRedirectURI())
                    .state(oauthRequest.getState())
                    .scopes(oauthRequest.getScopes()).build();
            String code = authorizationCodeServices.createAuthorizationCode(combinedAuth);
            String successRedirectUrl = getSuccessfulRedirect(oauthRequest, code);
            // Each incoming cookie is sent back with max age zero, which tells the browser to
            // discard it. getCookies returns null when the request carries no cookies, hence the
            // guard.
            if (request.getCookies() != null) {
                for (Cookie cookie : request.getCookies()) {
                    cookie.setMaxAge(0);
                    response.addCookie(cookie);
                }
            }
            SecurityContextHolder.getContext().setAuthentication(null);
            // The flags mean: not context-relative, so the client's absolute URI is used
            // unchanged; HTTP 1.0 compatible, so a 302 is sent; and model attributes are not
            // exposed, so nothing beyond code and state is added to the query.
            return new RedirectView(successRedirectUrl, false, true, false);
        } catch (Exception e) {
            logger.error(e.getMessage());
            // Failures are reported to the browser as a plain 500 with the message text, not as an
            // OAuth error redirect to the client.
            return new ResponseEntity(e.getMessage(), HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Runs the checks in a fixed order and throws ServiceException at the first that fails. The
     * response type must equal "code", the client id must be non-blank, and the client must exist.
     * For example, response_type=token fails before any client lookup.
     */
    private SimpleClientInfo checkRequestParamsLeagueAndReturnDbClient(OAuthAuthzRequest oauthRequest) {

        //检查response_type
        String responseType = oauthRequest.getResponseType();
        if (!responseType.equals(ResponseType.CODE.toString())) {
            throw new ServiceException("仅支持responseType['code']");
        }

        //检查client
        String clientId = oauthRequest.getClientId();
        if (StringUtils.isEmptyOrWhitespace(clientId)) {
            throw new ServiceException("请求参数中必须包含client_id");
        }
        SimpleClientInfo client = this.clientService.loadByClientId(clientId);
        if (client == null) {
            throw new ServiceException("未识别的client:" + clientId);
        }
        return client;
    }

    /**
     * Renders the "login" template. The model carries the full authorize URL that the base class
     * builds from the current request, together with the client id.
     */
    private ModelAndView openLoginPageView(HttpServletRequest request, RedirectAttributes attr, String clientId) {
        ModelAndView mav = new ModelAndView("login");
        mav.addObject("REDIRECT_TO_OAUTH_AUTHORIZE_URI", builderUrl(request));
        mav.addObject("clientId", clientId);
        return mav;
    }

    /**
     * A LinkedHashMap keeps "code" ahead of "state" in the query, and state is added only when the
     * client sent one. For example, code abc with state xyz yields code=abc&state=xyz on the
     * redirect URI. A null code throws IllegalStateException, which authorize turns into a 500.
     */
    private String getSuccessfulRedirect(OAuthAuthzRequest oAuthAuthzRequest, String authorizationCode) {
        if (authorizationCode == null) {
            throw new IllegalStateException("No authorization code found in the current request scope.");
        } else {
            Map<String, String> query = new LinkedHashMap<>();
            query.put("code", authorizationCode);
            String state = oAuthAuthzRequest.getState();
            if (state != null) {
                query.put("state", state);
            }
            return builderUrl(oAuthAuthzRequest.getRedirectURI(), query, false);
        }
    }

}
