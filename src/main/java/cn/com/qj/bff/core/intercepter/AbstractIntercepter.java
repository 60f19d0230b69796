/*
 * Adapts Spring MVC's HandlerInterceptor to two hooks for subclasses: filterPer decides whether a
 * request goes on, and filterEnd runs when the request finishes. Neither hook sees the handler
 * object or any exception. InterLogger puts a code in front of each message.
 */
package cn.com.qj.bff.core.intercepter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 拦截器基类: 请求前走 filterPer, 请求完成后走 filterEnd
 */
public abstract class AbstractIntercepter implements HandlerInterceptor {

    /**
     * getClass() names the logger after the concrete subclass, not after this base class.
     */
    protected final InterLogger logger = new InterLogger(LoggerFactory.getLogger(getClass()));

    protected abstract boolean filterPer(HttpServletRequest request, HttpServletResponse response);

    protected abstract void filterEnd(HttpServletRequest request, HttpServletResponse response);

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // If this returns false, Spring does not call the handler, so filterPer must write any
        // reply itself.
        return filterPer(request, response);
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // Spring calls this only when preHandle returned true, and it still runs after a handler
        // throws.
        filterEnd(request, response);
    }

    /**
     * 带编码的日志, 交给 SLF4J
     */
    public static class InterLogger {

        private final Logger log;

        public InterLogger(Logger log) {
            this.log = log;
        }

        public void error(String code, Object message) {
            log.error("{} {}", code, message);
        }

        public void error(String code, Object message, Throwable e) {
            log.error("{} {}", code, message, e);
        }

        public void debug(String code, Object message) {
            log.debug("{} {}", code, message);
        }
    }
}
