/*
 * What AuthService.check returns: an anthFlag code, the PermissonList of the resource and the
 * caller's UserSession. The last two stay null until set.
 */
package cn.com.qj.bff.core.auth;

/**
 * 权限检查结果
 */
public class AuthBean {

    /** 通过 */
    public static final int anthFlag_ok = 0;
    /** 资源不存在 */
    public static final int anthFlag_nr = 1;
    /** 未登录 */
    public static final int anthFlag_nl = 2;
    /** 没有权限 */
    public static final int anthFlag_np = 3;
    /** 没有认证 */
    public static final int anthFlag_na = 4;
    /** 黑名单 */
    public static final int anthFlag_nb = 5;

    /**
     * An int defaults to 0, which equals anthFlag_ok, so a new AuthBean reads as passed until
     * setFlag runs.
     */
    private int flag;
    private PermissonList permissonList;
    private UserSession userSession;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public PermissonList getPermissonList() {
        return permissonList;
    }

    public void setPermissonList(PermissonList permissonList) {
        this.permissonList = permissonList;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }
}
