package org.caltevel.common;

/**
 * 当前登录用户工具的基类
 */
public class SecurityUserHolder {
}
