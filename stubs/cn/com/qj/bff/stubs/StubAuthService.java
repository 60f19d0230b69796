package cn.com.qj.bff.stubs;

import cn.com.qj.bff.core.auth.AuthBean;
import cn.com.qj.bff.core.auth.AuthCheck;
import cn.com.qj.bff.core.auth.AuthService;
import cn.com.qj.bff.core.auth.PermissonList;
import cn.com.qj.bff.core.auth.UserSession;

import com.yqbsoft.laser.service.suppercore.cache.dis.SupDisUtil;
import com.yqbsoft.laser.service.tool.util.JsonUtil;

import java.util.Collections;
import java.util.UUID;

/**
 * 替身: 登录与权限服务. 会话和权限配置都从 Redis 读:
 * 会话在哈希 UserSession-token (字段 token-tenantCode), 注册的三方用户在 UserSession-userName (字段 userName-tenantCode),
 * 权限配置在 PermissonList-url (字段为请求的 servletPath).
 */
public class StubAuthService implements AuthService {

    @Override
    public UserSession checkOauth(String token, String proappCode, String tenantCode) {
        return (UserSession) SupDisUtil.getMapJson("UserSession-token", token + "-" + tenantCode, UserSession.class);
    }

    @Override
    public AuthBean check(AuthCheck authCheck) {
        AuthBean authBean = new AuthBean();
        authBean.setPermissonList((PermissonList) SupDisUtil.getMapJson("PermissonList-url", authCheck.getUrl(), PermissonList.class));
        if (null == authBean.getPermissonList()) {
            authBean.setFlag(AuthBean.anthFlag_nr);
        } else if (null == authCheck.getUserSession()) {
            authBean.setFlag(AuthBean.anthFlag_nl);
        } else {
            authBean.setFlag(AuthBean.anthFlag_ok);
        }
        return authBean;
    }

    @Override
    public String registWeChart(UserSession userSession) {
        SupDisUtil.setMap("UserSession-userName", userSession.getUserName() + "-" + userSession.getTenantCode(),
                JsonUtil.buildNormalBinder().toJson(userSession));
        return userSession.getUserName();
    }

    @Override
    public String loginWeChart(String userName, String tenantCode) {
        UserSession userSession = (UserSession) SupDisUtil.getMapJson("UserSession-userName", userName + "-" + tenantCode, UserSession.class);
        if (null == userSession) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        userSession.setTicketTokenid(token);
        SupDisUtil.setMap("UserSession-token", token + "-" + tenantCode, JsonUtil.buildNormalBinder().toJson(userSession));
        return JsonUtil.buildNormalBinder().toJson(Collections.singletonMap("tokenkey", token));
    }
}
