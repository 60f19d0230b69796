/*
 * Starts the Spring Boot application and sets up Spring MVC. One BaseIntercepter is registered for
 * every request path, and the AuthService and HtmlIBaseService beans come from StubAuthService and
 * StubHtmlBaseService.
 */
package cn.com.qj.bff;

import cn.com.qj.bff.common.service.HtmlIBaseService;
import cn.com.qj.bff.core.auth.AuthService;
import cn.com.qj.bff.interceptor.service.BaseIntercepter;
import cn.com.qj.bff.stubs.StubAuthService;
import cn.com.qj.bff.stubs.StubHtmlBaseService;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 启动: 拦截所有请求; 登录与权限服务、后台服务用 stubs/ 的替身
 */
@SpringBootApplication
public class BffApplication implements WebMvcConfigurer {

    public static void main(String[] args) {
        SpringApplication.run(BffApplication.class, args);
    }

    @Bean
    public BaseIntercepter baseIntercepter() {
        return new BaseIntercepter() {
        };
    }

    @Bean
    public AuthService authService() {
        return new StubAuthService();
    }

    @Bean
    public HtmlIBaseService htmlIBaseService() {
        return new StubHtmlBaseService();
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(baseIntercepter()).addPathPatterns("/**");
    }
}
