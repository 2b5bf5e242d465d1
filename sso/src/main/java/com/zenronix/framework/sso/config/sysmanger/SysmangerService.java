package com.zenronix.framework.sso.config.sysmanger;

import com.zenronix.framework.sso.config.oauth2.client.SimpleClientInfo;
import com.zenronix.framework.sso.config.security.login.plugins.SimpleUserDetails;
import com.zenronix.framework.sso.config.sysmanger.beans.LoginResponseBean;

/**
 * 该类封装了官方sysmanager系统的接口进行调用，如果有其他系统进行对接，则需要实现相同功能接口进行对接
 */
public interface SysmangerService {

    /**
     * 密码登录校验，如果没有密码登录，则不需要重写此方法
     * @param loginAccount
     * @param password
     * @param clientId
     * @return
     */
    default LoginResponseBean login(String loginAccount, String password, String clientId) {
        // The default returns null, and UsernameAuthenticationProvider then uses that null as the
        // principal. Implementations that accept password login override this.
        return null;
    }

    /**
     * 移动端登录发送短信验证码
     * @param mobile
     * @return
     */
    String getMobileLoginCode(String mobile);

    /**
     * 查找移动端登录账号
     * @param mobile
     * @return
     */
    String getLoginAcctByMobile(String mobile);

    /**
     * 根据登录账号查询用户信息
     * @param loginAcct
     * @return
     */
    SimpleUserDetails loadUserDetailsByLoginAcct(String loginAcct);

    /**
     * 根据clientId查询客户端信息
     * @param clientId
     * @return
     */
    SimpleClientInfo loadClientByClientId(String clientId);

    /**
     * 判断sourceClientId是否可以对targetClientId进行sso认证
     * @param sourceClientId
     * @param targetClientId
     * @return
     */
    default boolean hasSsoPermission(String sourceClientId, String targetClientId) {
        // By default SSO is denied between every pair of clients until this is overridden.
        return false;
    }

}
