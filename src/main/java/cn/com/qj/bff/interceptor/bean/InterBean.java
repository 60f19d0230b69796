/*
 * Gathers what an interceptor works out about one request: the access environment and its parent
 * with their login settings, the tenant, application, tginfo, org user, member and channel codes,
 * the token, URLs, host name, client IP and a message. It is a plain mutable bean with no logic,
 * and every field is null until set. AuthThreadLocal keeps this type on the request, and
 * ExtendInterceptor and LogLogHandler take it. A request attribute holds the reference, so later
 * changes stay visible to later readers.
 */
package cn.com.qj.bff.interceptor.bean;

/**
 * 拦截对象: 请求解析出的环境、租户、应用和令牌
 */
public class InterBean {

    private String oauthEnvCode;
    private String oauthEnvLoginconf;
    private String oauthParentEnvCode;
    private String oauthParentEnvLoginconf;
    /**
     * LogLogHandler copies tenantCode and proappCode into each log record. With tginfoCode, they
     * also name the token cookie in BaseInterUtil.putTokenCookie, for example
     * "saas-token-shop-t1".
     */
    private String tenantCode;
    private String proappCode;
    /**
     * Added to the cookie group only when not blank, so changing it changes which cookie name the
     * token goes under.
     */
    private String tginfoCode;
    private String orgUsercode;
    private String memberCode;
    private String channelCode;
    private String proappEnvCode;
    private String group;
    /**
     * The value putTokenCookie writes; when it is blank, no cookie is written and any existing one
     * stays.
     */
    private String token;
    /**
     * url and ip are copied into each log record as logUrl and logIp.
     */
    private String url;
    private String redurl;
    private String hostname;
    private String ip;
    private String msg;

    public String getOauthEnvCode() {
        return oauthEnvCode;
    }

    public void setOauthEnvCode(String oauthEnvCode) {
        this.oauthEnvCode = oauthEnvCode;
    }

    public String getOauthEnvLoginconf() {
        return oauthEnvLoginconf;
    }

    public void setOauthEnvLoginconf(String oauthEnvLoginconf) {
        this.oauthEnvLoginconf = oauthEnvLoginconf;
    }

    public String getOauthParentEnvCode() {
        return oauthParentEnvCode;
    }

    public void setOauthParentEnvCode(String oauthParentEnvCode) {
        this.oauthParentEnvCode = oauthParentEnvCode;
    }

    public String getOauthParentEnvLoginconf() {
        return oauthParentEnvLoginconf;
    }

    public void setOauthParentEnvLoginconf(String oauthParentEnvLoginconf) {
        this.oauthParentEnvLoginconf = oauthParentEnvLoginconf;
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

    public String getTginfoCode() {
        return tginfoCode;
    }

    public void setTginfoCode(String tginfoCode) {
        this.tginfoCode = tginfoCode;
    }

    public String getOrgUsercode() {
        return orgUsercode;
    }

    public void setOrgUsercode(String orgUsercode) {
        this.orgUsercode = orgUsercode;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getProappEnvCode() {
        return proappEnvCode;
    }

    public void setProappEnvCode(String proappEnvCode) {
        this.proappEnvCode = proappEnvCode;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRedurl() {
        return redurl;
    }

    public void setRedurl(String redurl) {
        this.redurl = redurl;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
