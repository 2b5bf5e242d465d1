/*
 * Loads user details for Spring Security by looking up the login account through SysmangerService.
 * Any exception from that lookup is logged and rethrown as UsernameNotFoundException with the
 * original message attached, so callers see one exception type whatever failed.
 */
package com.zenronix.framework.sso.config.security.login.plugins;

import com.zenronix.framework.sso.config.sysmanger.SysmangerService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class SimpleUserDetailsServiceImpl implements UserDetailsService {

    protected Log logger = LogFactory.getLog(this.getClass());

    @Autowired
    private SysmangerService sysmangerService;

    @Override
    public UserDetails loadUserByUsername(String loginAcct) throws UsernameNotFoundException {

        // The service's result is returned as is, with no further checks.
        try {
            return sysmangerService.loadUserDetailsByLoginAcct(loginAcct);
        }
        catch (Exception e){
            logger.error(e.getMessage());
            throw new UsernameNotFoundException("未找到输入信息对应对用户："+e.getMessage());
        }

    }

}
