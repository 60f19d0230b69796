/*
 * getauthcode reads a code from the request, getUserinfo turns that code into a UserSession for a
 * tenant, and getWeChartUrl builds the login address that leads back to url.
 */
package cn.com.qj.bff.core.thirdauthlogin;

import cn.com.qj.bff.core.auth.UserSession;

import javax.servlet.http.HttpServletRequest;

/**
 * 三方登录服务, 按类名在环境的登录配置或用户的登录地址中指定
 */
public interface ThirdpartauthServer {

    /** 从请求中取三方授权码 */
    String getauthcode(HttpServletRequest request);

    /** 按授权码取三方用户 */
    UserSession getUserinfo(String tenantCode, String code);

    /** 三方登录地址, 登录后回到 url */
    String getWeChartUrl(String url, String name, String tenantCode);

    String getName();
}
