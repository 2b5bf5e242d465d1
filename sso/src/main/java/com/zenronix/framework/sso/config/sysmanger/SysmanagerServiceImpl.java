/*
 * Implements SysmangerService by calling a remote system over HTTP through RestTemplate, appending
 * each endpoint path to the base URL from sysmanager.request-url. User, client and SSO-permission
 * lookups are GET requests whose JSON replies go through fmtResponse, which checks the status,
 * takes the data field and rebinds it to the wanted type. Login is a JSON POST that also checks
 * the reply's meta success flag before using fmtResponse. The two mobile methods return null.
 */
package com.zenronix.framework.sso.config.sysmanger;

import com.zenronix.core.exceptions.ServiceException;
import com.zenronix.core.util.json.JSON;
import com.zenronix.framework.sso.config.oauth2.client.SimpleClientInfo;
import com.zenronix.framework.sso.config.security.login.plugins.SimpleUserDetails;
import com.zenronix.framework.sso.config.sysmanger.beans.LoginResponseBean;
import com.zenronix.framework.sso.config.sysmanger.util.exception.BusinessException;
import com.zenronix.framework.sso.config.sysmanger.util.request.Code;
import com.zenronix.framework.sso.config.sysmanger.util.request.ResponseBean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.web.firewall.RequestRejectedException;
import org.springframework.web.client.RestTemplate;

/**
 * 该类封装了官方sysmanager系统的接口进行调用，如果有其他系统进行对接，则需要实现相同功能接口进行对接
 */
public class SysmanagerServiceImpl implements SysmangerService {

    private static Logger logger = LoggerFactory.getLogger(SysmanagerServiceImpl.class);

    @Value("${sysmanager.request-url}")
    private String requestUrl;

    // --------------------------------------------------------------------------------------------
    // 官方接口列表
    private final static String GET_LOGIN_ACCT_API = "/open/user/{1}";
    private final static String GET_CLIENT_API = "/open/client/{1}";
    /**
     * The {1} and {2} placeholders are filled in order from the extra arguments given to
     * getForEntity, which RestTemplate expands into the URI template.
     */
    private final static String GET_CLIENT_HAS_SSO_PERMISSION_API = "/open/ssoAuth?sourceClientId={1}&targetClientId={2}";
    private final static String POST_LOGIN_API = "/open/login";
    // --------------------------------------------------------------------------------------------

    @Autowired
    private RestTemplate restTemplate;

    @Override
    public LoginResponseBean login(String loginAccount, String password, String clientId) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Arrays.asList(MediaType.ALL));

        // The account and password go in the JSON body, never in the URL that servers and proxies log.
        Map<String, String> body = new HashMap<>();
        body.put("loginAccount", loginAccount);
        body.put("password", password);
        body.put("clientCode", clientId);
        ResponseEntity<String> response = restTemplate.postForEntity(requestUrl + POST_LOGIN_API,
                new HttpEntity<>(body, headers), String.class);
        // A non-200 status throws ServiceException. On a 200 reply where meta reports failure, the
        // ServiceException carries the remote message, which the provider then passes on to the
        // login failure.
        if(response.getStatusCode() == HttpStatus.OK) {
            ResponseBean responseBean = JSON.parse(response.getBody().toString(), ResponseBean.class);
            ResponseBean.Meta meta = responseBean.getMeta();
            if(meta.isSuccess()) {
                // The body is parsed twice, once here for meta and again inside fmtResponse for
                // data. AUTH_WRONG_PASSWORD is raised only when meta reports success but data is
                // null.
                return (LoginResponseBean) fmtResponse(response, LoginResponseBean.class, Code.AUTH_WRONG_PASSWORD);
            } else {
                throw new ServiceException(meta.getMessage());
            }
        } else {
            throw new ServiceException("登录请求失败");
        }
    }

    @Override
    public String getMobileLoginCode(String mobile) {
        return null;
    }

    @Override
    public String getLoginAcctByMobile(String mobile) {
        return null;
    }

    @Override
    public SimpleUserDetails loadUserDetailsByLoginAcct(String loginAcct) {
        ResponseEntity<String> response = restTemplate.getForEntity(requestUrl + GET_LOGIN_ACCT_API,
                String.class, loginAcct);

        // A reply with null data, such as an unknown account, throws BusinessException with
        // USER_FETCH_FAILED.
        return ((SimpleUserDetails) fmtResponse(response, SimpleUserDetails.class, Code.USER_FETCH_FAILED));
    }

    @Override
    public SimpleClientInfo loadClientByClientId(String clientId) {
        ResponseEntity<String> response = restTemplate.getForEntity(requestUrl + GET_CLIENT_API,
                String.class, clientId);
        return ((SimpleClientInfo) fmtResponse(response, SimpleClientInfo.class, Code.CLIENT_FETCH_FAILED));
    }


    /**
     * Rebinds the reply's data to retClazz by serializing it back to a JSON string and parsing
     * that string as retClazz. For example, the data object of a client lookup becomes a
     * SimpleClientInfo. Null data throws BusinessException with errCode, and a non-200 status
     * throws RequestRejectedException.
     */
    private Object fmtResponse(ResponseEntity<String> response, Class retClazz, Code errCode) {
        if(response.getStatusCode() == HttpStatus.OK) {
            ResponseBean responseBean = JSON.parse(response.getBody().toString(), ResponseBean.class);

            if (responseBean.getData() == null) {
                throw new BusinessException(errCode);
            }

            String jsonObj = JSON.stringify(responseBean.getData());
            return JSON.parse(jsonObj, retClazz);
        } else {
            throw new RequestRejectedException("系统信息查询接口请求异常");
        }
    }

    /**
     * 系统权限判断
     * @param sourceClientId
     * @param targetClientId
     * @return
     */
    @Override
    public boolean hasSsoPermission(String sourceClientId, String targetClientId){
        ResponseEntity<String> response = restTemplate.getForEntity(requestUrl + GET_CLIENT_HAS_SSO_PERMISSION_API,
                String.class, sourceClientId, targetClientId);
        // Data is read as a map with a Boolean ssoAuth entry, and an ssoAuth of false returns
        // false. A null data field already throws BusinessException with
        // CLIENT_NO_SSO_PERMISSION_FAILED inside fmtResponse before this line runs.
        Map data = ((Map) fmtResponse(response, Map.class, Code.CLIENT_NO_SSO_PERMISSION_FAILED));
        return data!=null && (Boolean) data.get("ssoAuth");
    }

}
