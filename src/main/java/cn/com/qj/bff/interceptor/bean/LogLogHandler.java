/*
 * Builds LogLogDomainBean records for before and after a request. Both public methods go through
 * makeLog and differ only in the logType string.
 */
package cn.com.qj.bff.interceptor.bean;

import cn.com.qj.bff.core.auth.AuthBean;

import com.yqbsoft.laser.service.tool.util.JsonUtil;

import java.util.Map;

/**
 * 生成操作日志记录
 */
public class LogLogHandler {

    /** 请求前的日志: map 为请求参数 */
    public static LogLogDomainBean logControlStart(Map<String, Object> map, InterBean interBean, AuthBean authBean) {
        return makeLog("start", map, interBean, authBean);
    }

    /** 请求后的日志: map 为请求参数和 response */
    public static LogLogDomainBean logControlEnd(Map<String, Object> map, InterBean interBean, AuthBean authBean) {
        return makeLog("end", map, interBean, authBean);
    }

    /**
     * interBean and authBean must be non-null, because their getters are called without checks;
     * map may be anything JsonUtil can serialize.
     */
    private static LogLogDomainBean makeLog(String logType, Map<String, Object> map, InterBean interBean, AuthBean authBean) {
        LogLogDomainBean logLogDomain = new LogLogDomainBean();
        logLogDomain.setLogType(logType);
        logLogDomain.setTenantCode(interBean.getTenantCode());
        logLogDomain.setProappCode(interBean.getProappCode());
        logLogDomain.setLogUrl(interBean.getUrl());
        logLogDomain.setLogIp(interBean.getIp());
        // A request with no UserSession leaves userCode null instead of failing.
        if (null != authBean.getUserSession()) {
            logLogDomain.setUserCode(authBean.getUserSession().getUserCode());
        }
        // The whole map becomes one JSON string, so large parameter or response values end up in
        // the record unchanged.
        logLogDomain.setLogParam(JsonUtil.buildNormalBinder().toJson(map));
        return logLogDomain;
    }
}
