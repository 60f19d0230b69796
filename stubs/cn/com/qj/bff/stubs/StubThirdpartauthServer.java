package cn.com.qj.bff.stubs;

import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.core.thirdauthlogin.ThirdpartauthServer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * 替身: 三方登录服务. 授权码取请求参数 code, 用户名即授权码;
 * 登录地址取系统属性 thirdauth.loginurl, 默认本机.
 */
public class StubThirdpartauthServer implements ThirdpartauthServer {

    @Override
    public String getauthcode(HttpServletRequest request) {
        return request.getParameter("code");
    }

    @Override
    public UserSession getUserinfo(String tenantCode, String code) {
        UserSession userSession = new UserSession();
        userSession.setUserName(code);
        userSession.setUserCode(code);
        userSession.setTenantCode(tenantCode);
        return userSession;
    }

    @Override
    public String getWeChartUrl(String url, String name, String tenantCode) {
        return System.getProperty("thirdauth.loginurl", "http://localhost:8080/thirdlogin") + "?name=" + name
                + "&tenantCode=" + tenantCode + "&redirect_uri=" + URLEncoder.encode(url, StandardCharsets.UTF_8);
    }

    @Override
    public String getName() {
        return "stub";
    }
}
