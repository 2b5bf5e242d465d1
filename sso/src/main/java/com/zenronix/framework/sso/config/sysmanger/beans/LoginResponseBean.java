/*
 * Serializable holder of an account, a name and a mobile number, with Lombok @Data generating
 * accessors, equals, hashCode and toString.
 */
package com.zenronix.framework.sso.config.sysmanger.beans;

import java.io.Serializable;

import lombok.Data;

/**
 * sysmanager登录接口返回的用户信息，密码登录成功后作为principal保存
 */
@Data
public class LoginResponseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String loginAcct;
    private String name;
    private String mobile;

}
