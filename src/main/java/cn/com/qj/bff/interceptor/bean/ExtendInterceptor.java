/*
 * A hook that returns nothing, so it can act only by writing to the response or changing the
 * objects passed in.
 */
package cn.com.qj.bff.interceptor.bean;

import cn.com.qj.bff.core.auth.AuthBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 扩展拦截器, 类名配置在资源的权限配置中
 */
public interface ExtendInterceptor {

    void customerHandle(HttpServletRequest request, HttpServletResponse response, InterBean interBean, AuthBean authBean);
}
