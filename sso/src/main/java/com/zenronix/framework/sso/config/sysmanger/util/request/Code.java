/*
 * Catalogue of numeric error codes and their Chinese user-facing messages, grouped by thousands:
 * 1xxx clients, 2xxx users, 3xxx roles, 4xxx resources, 5xxx login and input checks, 6xxx system
 * errors. The constants feed BusinessException and ResponseBean failures. The static getMessage
 * maps a raw code back to its text.
 */
package com.zenronix.framework.sso.config.sysmanger.util.request;

import com.zenronix.framework.sso.config.sysmanger.util.exception.BusinessException;

public enum Code {

    // 客户端
    CLIENT_ADD_FAILED(1001L, "添加系统失败"),
    CLIENT_EDIT_FAILED(1002L, "编辑系统失败"),
    CLIENT_DISABLE_FAILED(1003L, "注销系统失败"),
    CLIENT_ENABLE_FAILED(1004L, "激活系统失败"),
    CLIENT_FETCH_FAILED(1005L, "获取系统信息失败[不存在的系统id]"),
    CLIENT_VALIDATE_CLIENT_CODE_FAILED(1006L, "校验系统编码重复过程中发生错误"),
    CLIENT_DUPLICATED_CLIENT_CODE(1007L, "系统编码已重复"),
    CLIENT_FETCH_LASTEST_DISPLAY_ORDER_FAILED(1008L, "获取最新展示顺序失败"),
    CLIENT_NO_SSO_PERMISSION_FAILED(1009L, "单点到目标系统失败"),


    // 用户
    USER_FETCH_FAILED(2001L, "获取用户信息失败"),
    USER_STATE_FETCH_FAILED(2002L, "获取用户状态失败"),
    USER_ACCOUNT_VALIDATE_FAILED(2003L, "登录账号已重复，请重新输入"),
    USER_PASSWORD_RESET_FAILED(2004L, "重置密码失败"),
    USER_BIND_ROLE_FAILED(2005L, "用户绑定角色失败"),
    USER_UPDATE_STATE_FAILED(2006L, "更新用户状态失败"),
    USER_VALIDATE_LOGIN_ACC_FAILED(2007L, "校验用户登录账号失败"),
    USER_EDIT_USER_FAILED(2008L, "编辑账号失败"),
    USER_ADD_USER_FAILED(2009L, "新增账号失败"),
    USER_UNBIND_ROLE_FAILED(2010L, "用户解绑角色失败"),
    USER_FIND_ROLES_FAILED(2011L, "根据用户查询角色失败"),
    USER_FIND_RELATED_CLIENTS_FAILED(2012L, "查询系统时异常"),

    // 角色
    ROLE_FETCH_FAILED(3001L, "查询角色列表失败"),
    ROLE_GET_ROLE_TYPES_FAILED(3002L, "查询角色类型失败"),
    ROLE_GET_ROLE_LEVELS_FAILED(3003L, "查询角色等级失败"),
    ROLE_GET_AVAILABLE_CLIENTS_FAILED(3004L, "查询应用系统失败"),
    ROLE_ADD_ROLE_FAILED(3005L, "新增角色失败"),
    ROLE_VALIDATE_ROLE_CODE_FAILED(3006L, "校验角色编码失败"),
    ROLE_VALIDATE_ROLE_CODE_USED(3007L, "角色编码已存在"),
    ROLE_EDIT_FAILED(3008L, "编辑角色失败"),
    ROLE_DELETE_ROLE_FAILED(3009L, "删除角色失败"),
    ROLE_BIND_CLIENT_FAILED(3010L, "绑定角色与系统失败"),
    ROLE_UNBIND_CLIENT_FAILED(3011L, "解绑角色与系统失败"),
    ROLE_BIND_USER_FAILED(3012L, "绑定角色与用户失败"),
    ROLE_UNBIND_USER_FAILED(3013L, "解绑角色与用户失败"),
    ROLE_EDIT_GET_ROLE_FAILED(3014L, "修改时获取角色信息失败"),
    ROLE_FIND_USERS_FAILED(3015L, "根据角色ID查询用户失败"),
    ROLE_BIND_RESOURCE_FAILED(3016L, "资源授权失败"),
    ROLE_UNBIND_RESOURCE_FAILED(3017L, "解除资源权限失败"),
    ROLE_FIND_RESOURCE_FAILED(3018L, "获取资源信息失败"),

    // 资源
    RESOURCE_ADD_FAILED(4001L, "添加资源失败"),
    RESOURCE_EDIT_FAILED(4002L, "编辑资源失败"),
    RESOURCE_REMOVE_FAILED(4003L, "删除资源失败"),
    RESOURCE_REMOVE_FAILED_BY_USAGE_OF_ROLES(4004L, "删除资源失败，因为资源或其子资源已被引用"),
    RESOURCE_FETCH_FAILED(4005L, "获取资源信息失败"),
    RESOURCE_VALIDATE_PRIVILEGE_CODE_FAILED(4006L, "校验权限编码重复过程中发生错误"),
    RESOURCE_DUPLICATED_PRIVILEGE_CODE(4007L, "权限编码已重复"),
    RESOURCE_FETCH_LASTEST_DISPLAY_ORDER_FAILED(4008L, "获取最新展示顺序失败"),



    // 登录认证失败
    AUTH_CLIENT_FORB_DENIED(5011L, "当前登录系统禁止访问"),
    AUTH_PERMISSION_DENIED(5002L, "当前登录帐号没有系统权限"),
    AUTH_UNKNOWN_CLIENT_CODE(5001L, "系统编码不存在"),
    AUTH_UNKNOWN_ACCOUNT(5003L, "账号不存在"),
    AUTH_WRONG_PASSWORD(5004L, "密码错误"),
    AUTH_WRONG_USER_STATE(5005L, "用户状态异常"),
    AUTH_SESSION_EXPIRED(5000L, "用户会话超时，请重新登录"),

    // 登录入参校验失败
    VALIDATE_EMPTY_LOGIN_ACCOUNT(5006L, "登录账号为空"),
    VALIDATE_EMPTY_PASSWORD(5007L, "登录密码为空"),
    VALIDATE_EMPTY_CLIENT_CODE(5008L, "系统编码不合法[至少6位]"),
    VALIDATE_EMPTY_USER_ID(5021L, "用户ID为空"),
    VALIDATE_EMPTY_NEW_PASSWORD(5022L, "新密码不合法[至少6位]"),
    VALIDATE_EMPTY_TWO_PASSWORD_NOT_MATCH(5023L, "密码,确认登录密码不匹配"),

    // 系统异常
    SYS_FAILED(6000L, "系统异常"),
    SYS_UNKNOWN_EXCEPTION_CODE(6001L, "未知异常码");

    /**
     * Set once by the constructor and never changed, since there are no setters.
     */
    private long code;

    private String message;

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    Code(long code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Scans every constant without stopping at a match, so for a duplicated number the last
     * declared constant wins. If nothing matches, message stays empty and the method throws
     * BusinessException with SYS_UNKNOWN_EXCEPTION_CODE (6001) instead of returning. Example:
     * getMessage(5004) returns the wrong-password text, while getMessage(7000) throws.
     */
    public static String getMessage(long code) {
        String message = "";
        // values() builds a new array on each call, here twice per iteration.
        for (int i = 0; i < values().length; i++) {
            Code token = values()[i];
            if (token.getCode() == code) {
                message = token.getMessage();
            }
        }
        if (message.isEmpty()) {
            throw new BusinessException(Code.SYS_UNKNOWN_EXCEPTION_CODE);
        }
        return message;
    }

}
