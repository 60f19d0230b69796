/*
 * Four address settings for one application, access environment and tenant, as
 * BaseInterUtil.getOsOAuthConfigDomain reads them from the cache. It is a plain bean with no
 * logic. Any of the four may be null, and nothing here checks that they are well-formed addresses.
 */
package cn.com.qj.bff.interceptor.bean;

/**
 * 缓存的登录配置
 */
public class OsOAuthConfigDomain {

    private String oauthConfigUrl;
    private String oauthConfigIndexurl;
    private String oauthConfigNoresurl;
    private String oauthConfigNoperurl;

    public String getOauthConfigUrl() {
        return oauthConfigUrl;
    }

    public void setOauthConfigUrl(String oauthConfigUrl) {
        this.oauthConfigUrl = oauthConfigUrl;
    }

    public String getOauthConfigIndexurl() {
        return oauthConfigIndexurl;
    }

    public void setOauthConfigIndexurl(String oauthConfigIndexurl) {
        this.oauthConfigIndexurl = oauthConfigIndexurl;
    }

    public String getOauthConfigNoresurl() {
        return oauthConfigNoresurl;
    }

    public void setOauthConfigNoresurl(String oauthConfigNoresurl) {
        this.oauthConfigNoresurl = oauthConfigNoresurl;
    }

    public String getOauthConfigNoperurl() {
        return oauthConfigNoperurl;
    }

    public void setOauthConfigNoperurl(String oauthConfigNoperurl) {
        this.oauthConfigNoperurl = oauthConfigNoperurl;
    }
}
