package com.zenronix.framework.sso.config.security;

import com.zenronix.framework.sso.config.security.login.mode.mobile_code.MobileCodeAuthenticationProcessingFilter;
import com.zenronix.framework.sso.config.security.login.mode.mobile_code.MobileCodeAuthenticationProvider;
import com.zenronix.framework.sso.config.security.login.mode.username_password.UsernameAuthenticationProcessingFilter;
import com.zenronix.framework.sso.config.security.login.mode.username_password.UsernameAuthenticationProvider;
import com.zenronix.framework.sso.config.security.login.plugins.MyAuthenticationFailureHandler;
import com.zenronix.framework.sso.config.security.login.plugins.MyAuthenticationSuccessHandler;
import com.zenronix.framework.sso.config.security.login.plugins.SimpleUserDetailsServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

@Configuration
@EnableWebSecurity
public class SecurityConfiguration extends WebSecurityConfigurerAdapter {

	/**
	 * 配置拦截忽略URL
	 */
	@Override
	public void configure(WebSecurity web) throws Exception {
		// Ignored paths skip the whole security filter chain, not only authorization, so requests
		// to them get no security context.
		web.ignoring().antMatchers("/css/**", "/js/**", "/fonts/**", "/webjars/**");
		web.ignoring().antMatchers("/favicon.ico");
		// A single star matches one path segment, so only .html files at the root are ignored, not
		// those in subfolders.
		web.ignoring().antMatchers("/*.html");
	}
	
	@Override
    protected void configure(HttpSecurity http) throws Exception {
		// CSRF protection is off, so login forms and /oauth calls need no CSRF token. Matchers are
		// checked in order, so the permitAll rules must stay before anyRequest().
		http
			.csrf().disable()
			.authorizeRequests()
			.antMatchers("/error", "/oauth/**").permitAll()
			.anyRequest().authenticated();

		/*
		 *	Security本身会挂一个UsernamePasswordAuthenticationFilter，拦截并处理username和password的验证，自定义的拦截器加在它之前
		 */
		http.addFilterBefore(mobileCodeAuthenticationProcessingFilter(), UsernamePasswordAuthenticationFilter.class);
		// Both custom filters take the position just before the stock filter, so each can handle
		// its own login request before the stock filter sees it.
		http.addFilterBefore(usernameAuthenticationProcessingFilter(), UsernamePasswordAuthenticationFilter.class);
    }

	@Override
	@Bean
	public AuthenticationManager authenticationManagerBean() throws Exception {
		// Exposed as a bean so the filters below, and any other component, can use the manager
		// built in configure(AuthenticationManagerBuilder).
		return super.authenticationManagerBean();
	}
	
	@Bean
	public MobileCodeAuthenticationProcessingFilter mobileCodeAuthenticationProcessingFilter() throws Exception {
		MobileCodeAuthenticationProcessingFilter filter = new MobileCodeAuthenticationProcessingFilter();
		// In a @Configuration class, calls to bean methods return the shared container beans, not
		// new instances. So both filters get the same manager and the same handlers.
		filter.setAuthenticationManager(authenticationManagerBean());
		filter.setAuthenticationFailureHandler(myAuthenticationFailureHandler());
		filter.setAuthenticationSuccessHandler(myAuthenticationSuccessHandler());
		return filter;
	}
	
	@Bean
	public UsernameAuthenticationProcessingFilter usernameAuthenticationProcessingFilter() throws Exception {
		UsernameAuthenticationProcessingFilter filter = new UsernameAuthenticationProcessingFilter();
		filter.setAuthenticationManager(authenticationManagerBean());
		filter.setAuthenticationFailureHandler(myAuthenticationFailureHandler());
		filter.setAuthenticationSuccessHandler(myAuthenticationSuccessHandler());
		return filter;
	}

	/**
	 *	登录成功的处理器
	 */
	@Bean
	public MyAuthenticationSuccessHandler myAuthenticationSuccessHandler() {
		return new MyAuthenticationSuccessHandler();
	}
	
	/**
	 *	登陆失败的处理器
	 */
	@Bean
    public MyAuthenticationFailureHandler myAuthenticationFailureHandler() {
        return new MyAuthenticationFailureHandler();
    }
	
	/**
	 *	SimpleUserDetailsServiceImpl，是自定义的获取用户信息
	 */
	@Bean
    public UserDetailsService simpleUserDetailsServiceImpl() {
        // Being a container bean, it is what the @Autowired UserDetailsService fields of the
        // providers can receive.
        return new SimpleUserDetailsServiceImpl();
    }
	
	@Bean
	public MobileCodeAuthenticationProvider mobileCodeAuthenticationProvider() {
		// The providers are made as beans so the container fills their @Autowired fields. An
		// instance made with plain new elsewhere would leave those fields null.
		return new MobileCodeAuthenticationProvider();
	}
	
	@Bean
	public UsernameAuthenticationProvider usernameAuthenticationProvider() {
		return new UsernameAuthenticationProvider();
	}
	
	@Override
    protected void configure(AuthenticationManagerBuilder auth) throws Exception {
        // ProviderManager tries providers in the order added, asking only those whose supports()
        // accepts the token type. The first non-null result wins, so the username provider is
        // consulted before the mobile-code one.
        auth
        .authenticationProvider(usernameAuthenticationProvider())
        .authenticationProvider(mobileCodeAuthenticationProvider())
        ;
    }

}
