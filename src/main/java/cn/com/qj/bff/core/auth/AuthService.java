package cn.com.qj.bff.core.auth;

/**
 * 登录与权限服务
 */
public interface AuthService {

    /** 按令牌取登录用户的会话, 没有登录返回 null */
    UserSession checkOauth(String token, String proappCode, String tenantCode);

    /** 检查资源与权限 */
    AuthBean check(AuthCheck authCheck);

    /** 注册三方用户, 返回用户名 */
    String registWeChart(UserSession userSession);

    /** 三方用户登录, 返回 JSON, tokenkey 为令牌 */
    String loginWeChart(String userName, String tenantCode);
}
