/*
 * Authenticates a mobile-code login. It fetches the code expected for the phone number and
 * compares it with the submitted code. It then maps the number to a login account and loads that
 * user's details, returning an authenticated token with the user's authorities and no credentials.
 * Every failure, from a mismatch to any exception in the lookups, is logged and reaches the caller
 * as BadCredentialsException.
 */
package com.zenronix.framework.sso.config.security.login.mode.mobile_code;

import com.zenronix.framework.sso.config.sysmanger.SysmangerService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;

/**
 *
 *  手機號登陆的校验
 *
 */
public class MobileCodeAuthenticationProvider implements AuthenticationProvider {

    protected Log logger = LogFactory.getLog(getClass());
    
    @Autowired
    private UserDetailsService userDetailsService;
    @Autowired
    private SysmangerService sysmangerService;
    
    /**
     *  手机验证逻辑
     *  @throws	BadCredentialsException 验证码不匹配或登录过程出现异常时抛出
     */
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
    	// The cast relies on supports(), which admits only MobileCodeAuthenticationToken and its
    	// subclasses.
    	MobileCodeAuthenticationToken tokenReq = ((MobileCodeAuthenticationToken) authentication);
    	try {
			if (!checkMobileCodeMatch(tokenReq)) {
				throw new BadCredentialsException("手机号码与验证码不匹配");
			}
			/*
			 *	拿手机号去loadUserDetail，对这一过程发生的异常代表获取不到用户
			 */
			String loginAcct = loadLoginAcctByMobile(tokenReq.getMobile());
			UserDetails userDetails = userDetailsService.loadUserByUsername(loginAcct);
			// The three-argument constructor marks the token authenticated. Credentials are null,
			// so the code is not kept on it.
			return new UsernamePasswordAuthenticationToken(userDetails, null, userDetails.getAuthorities());
		} catch (BadCredentialsException e) {
			logger.error(e.getMessage());
			// The exception is rethrown unchanged so the mismatch message stays as it is instead
			// of being wrapped by the general catch below.
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage());
			// Any other error, such as a user that loadUserByUsername cannot find or a failed
			// lookup, becomes BadCredentialsException with the original message appended.
			throw new BadCredentialsException("手机验证码登录异常：" + e.getMessage());
		}
    }
    
    @Override
    public boolean supports(Class<?> authentication) {
        return MobileCodeAuthenticationToken.class.isAssignableFrom(authentication);
    }

    protected boolean checkMobileCodeMatch(MobileCodeAuthenticationToken tokenReq) {
		String code = sysmangerService.getMobileLoginCode(tokenReq.getMobile());
		// equals is called on the submitted code, so a null submitted code throws
		// NullPointerException, which authenticate turns into BadCredentialsException. A null
		// stored code, on the other hand, simply does not match.
		return tokenReq.getCode().equals(code);
	}

    protected String loadLoginAcctByMobile(String mobile) {
    	// The account returned here is the username passed to loadUserByUsername. Any exception
    	// thrown from here is reported as a login failure.
    	return sysmangerService.getLoginAcctByMobile(mobile);
    }


}
