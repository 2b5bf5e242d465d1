/*
 * Helpers for endpoint subclasses. One rejects a redirect URI that the client has not registered.
 * The other two rebuild the current request URL or append URL-encoded parameters to a given URL.
 */
package com.zenronix.framework.sso.endpoint;

import com.zenronix.core.exceptions.ServiceException;
import com.zenronix.framework.sso.config.oauth2.client.SimpleClientInfo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 各endpoint共用的redirect uri校验与url拼装
 */
public abstract class BaseEndpoint {

    /**
     * uri必须是client登记的回调地址之一
     */
    protected void checkRedirectURIMatch(String uri, SimpleClientInfo client) {
        // This is an exact string match against the registered list, so a trailing slash or a case
        // difference counts as a mismatch, and a null uri is rejected before contains is reached.
        if (uri == null || !client.getRedirectUris().contains(uri)) {
            throw new ServiceException("redirect_uri[" + uri + "]与client[" + client.getClientId() + "]登记的回调地址不匹配");
        }
    }

    /**
     * 当前请求的完整url（含查询串），登录成功后据此回到原请求
     */
    protected String builderUrl(HttpServletRequest request) {
        StringBuffer url = request.getRequestURL();
        if (request.getQueryString() != null) {
            url.append('?').append(request.getQueryString());
        }
        return url.toString();
    }

    /**
     * 在url后追加编码后的参数：fragment为true时放在#之后，否则放在查询串中
     */
    protected String builderUrl(String url, Map<String, String> query, boolean fragment) {
        StringBuilder sb = new StringBuilder(url);
        String separator = fragment ? (url.contains("#") ? "&" : "#") : (url.contains("?") ? "&" : "?");
        for (Map.Entry<String, String> entry : query.entrySet()) {
            sb.append(separator)
                    .append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
            separator = "&";
        }
        return sb.toString();
    }

}
