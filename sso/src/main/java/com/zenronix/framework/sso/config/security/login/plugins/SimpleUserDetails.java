/*
 * User details holding a login account, a name and a mobile number, with Lombok @Data generating
 * accessors, equals and hashCode. The username is the login account, there are no authorities and
 * every account-status check returns true. No password is kept. The UserDetails getters are marked
 * JsonIgnore, so JSON written from this object holds only the three fields.
 */
package com.zenronix.framework.sso.config.security.login.plugins;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

import lombok.Data;

/**
 * 登录用户信息：由sysmanager返回的json或fake配置填充
 */
@Data
public class SimpleUserDetails implements UserDetails {

    private static final long serialVersionUID = 1L;

    private String loginAcct;
    private String name;
    private String mobile;

    /**
     * 密码由sysmanager校验，这里不保存
     */
    @Override
    @JsonIgnore
    public String getPassword() {
        return null;
    }

    @Override
    @JsonIgnore
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return Collections.emptyList();
    }

    @Override
    @JsonIgnore
    public String getUsername() {
        // Returns loginAcct itself, so the username and the login account are always the same
        // value.
        return loginAcct;
    }

    @Override
    @JsonIgnore
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    @JsonIgnore
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    @JsonIgnore
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    @JsonIgnore
    public boolean isEnabled() {
        return true;
    }

}
