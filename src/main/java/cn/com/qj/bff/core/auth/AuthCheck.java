/*
 * Input to AuthService.check: the tenant, application, token, member and optional UserSession
 * behind a request, plus the HTTP method, URL and context path being asked about. It is plain
 * mutable data with no validation, so every field is null until set and the checker decides what a
 * missing value means.
 */
package cn.com.qj.bff.core.auth;

/**
 * 权限检查的入参
 */
public class AuthCheck {

    private String tenantCode;
    private String proappCode;
    private String token;
    private String method;
    private String url;
    /**
     * Kept apart from url, so the checked path and the application's mount prefix arrive
     * separately; BaseInterUtil.getUrl, for one, yields the servlet path, which leaves that prefix
     * out.
     */
    private String contextPath;
    private String memberCode;
    private UserSession userSession;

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }
}
