/*
 * One cached access environment: its code, the agent keywords it matches and its login
 * configuration name. InterBean has matching oauthEnvCode and oauthEnvLoginconf fields, and an
 * environment code is the last part of the field that BaseInterUtil.getCacheComTenantCode reads.
 */
package cn.com.qj.bff.interceptor.bean;

/**
 * 缓存的访问环境: oauthEnvMat 是逗号分隔的 agent 关键字
 */
public class OsOAuthEnv {

    private String oauthEnvCode;
    private String oauthEnvMat;
    private String oauthEnvLoginconf;

    public String getOauthEnvCode() {
        return oauthEnvCode;
    }

    public void setOauthEnvCode(String oauthEnvCode) {
        this.oauthEnvCode = oauthEnvCode;
    }

    public String getOauthEnvMat() {
        return oauthEnvMat;
    }

    public void setOauthEnvMat(String oauthEnvMat) {
        this.oauthEnvMat = oauthEnvMat;
    }

    public String getOauthEnvLoginconf() {
        return oauthEnvLoginconf;
    }

    public void setOauthEnvLoginconf(String oauthEnvLoginconf) {
        this.oauthEnvLoginconf = oauthEnvLoginconf;
    }
}
