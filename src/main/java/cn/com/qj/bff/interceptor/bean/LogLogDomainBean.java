/*
 * One operation-log record as LogLogHandler builds it: type, tenant, application, URL, client IP,
 * user code and the request parameters as JSON text. It is a plain mutable bean; every field is a
 * String and may be null.
 */
package cn.com.qj.bff.interceptor.bean;

/**
 * 操作日志记录
 */
public class LogLogDomainBean {

    /**
     * LogLogHandler sets "start" for the record made before a request and "end" for the one made
     * after it.
     */
    private String logType;
    private String tenantCode;
    private String proappCode;
    private String logUrl;
    private String logIp;
    /**
     * Null when the AuthBean had no UserSession.
     */
    private String userCode;
    private String logParam;

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getProappCode() {
        return proappCode;
    }

    public void setProappCode(String proappCode) {
        this.proappCode = proappCode;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public String getLogIp() {
        return logIp;
    }

    public void setLogIp(String logIp) {
        this.logIp = logIp;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getLogParam() {
        return logParam;
    }

    public void setLogParam(String logParam) {
        this.logParam = logParam;
    }
}
