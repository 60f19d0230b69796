/*
 * Keeps the AuthBean and InterBean as request attributes, not per-thread state, so they last for
 * one request and reach any code that holds that request.
 */
package cn.com.qj.bff.interceptor.bean;

import cn.com.qj.bff.core.auth.AuthBean;

import javax.servlet.http.HttpServletRequest;

/**
 * 当前请求的权限结果和拦截对象, 存在请求的属性中
 */
public class AuthThreadLocal {

    /**
     * The class-name prefix keeps these keys from clashing with other attributes; the getters
     * return null until setAuthBean runs.
     */
    private static final String AUTH_BEAN = AuthThreadLocal.class.getName() + ".authBean";
    private static final String INTER_BEAN = AuthThreadLocal.class.getName() + ".interBean";

    public static void setAuthBean(HttpServletRequest request, AuthBean authBean, InterBean interBean) {
        request.setAttribute(AUTH_BEAN, authBean);
        request.setAttribute(INTER_BEAN, interBean);
    }

    public static AuthBean getAuthBean(HttpServletRequest request) {
        return (AuthBean) request.getAttribute(AUTH_BEAN);
    }

    public static InterBean getInterBean(HttpServletRequest request) {
        return (InterBean) request.getAttribute(INTER_BEAN);
    }
}
