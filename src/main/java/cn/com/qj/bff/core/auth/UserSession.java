/*
 * One user's login state (codes, tenant, tokens and login address) as a mutable Serializable bean,
 * so it can be kept in an HTTP session the way BaseInterUtil.putSession stores it. userMap can
 * hold further sessions for other users, and it is searched in two ways: getUserSession by map key
 * and getTwoUserSessionBean by ticket token. Because its values are UserSession objects,
 * serializing one session also serializes every nested one.
 */
package cn.com.qj.bff.core.auth;

import java.io.Serializable;
import java.util.Map;

/**
 * 登录用户的会话
 */
public class UserSession implements Serializable {

    private String userCode;
    private String userName;
    private String userPcode;
    private String tenantCode;
    private String userinfoQuality;
    private Map<String,String> userinfoAchannelMap;
    private String ticketTokenid;
    private String oneUserSessionTockid;
    private String twoUserSessionTockid;
    private String loginUrl;
    /**
     * Keyed by the code getUserSession receives; a value may itself be null, which
     * getTwoUserSessionBean skips.
     */
    private Map<String,UserSession> userMap;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPcode() {
        return userPcode;
    }

    public void setUserPcode(String userPcode) {
        this.userPcode = userPcode;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getUserinfoQuality() {
        return userinfoQuality;
    }

    public void setUserinfoQuality(String userinfoQuality) {
        this.userinfoQuality = userinfoQuality;
    }

    public Map<String,String> getUserinfoAchannelMap() {
        return userinfoAchannelMap;
    }

    public void setUserinfoAchannelMap(Map<String,String> userinfoAchannelMap) {
        this.userinfoAchannelMap = userinfoAchannelMap;
    }

    public String getTicketTokenid() {
        return ticketTokenid;
    }

    public void setTicketTokenid(String ticketTokenid) {
        this.ticketTokenid = ticketTokenid;
    }

    public String getOneUserSessionTockid() {
        return oneUserSessionTockid;
    }

    public void setOneUserSessionTockid(String oneUserSessionTockid) {
        this.oneUserSessionTockid = oneUserSessionTockid;
    }

    public String getTwoUserSessionTockid() {
        return twoUserSessionTockid;
    }

    public void setTwoUserSessionTockid(String twoUserSessionTockid) {
        this.twoUserSessionTockid = twoUserSessionTockid;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public Map<String,UserSession> getUserMap() {
        return userMap;
    }

    public void setUserMap(Map<String,UserSession> userMap) {
        this.userMap = userMap;
    }

    /**
     * 取用户列表中的用户会话(二维控制)
     */
    public UserSession getUserSession(String userCode) {
        // A null map and an unknown code both give null, so a caller can't tell the two apart.
        return null == userMap ? null : userMap.get(userCode);
    }

    /**
     * 二维控制时的第二个用户会话, 由 twoUserSessionTockid 从用户列表中取
     */
    public UserSession getTwoUserSessionBean() {
        // If either input is missing, there is no second session to find.
        if (null == userMap || null == twoUserSessionTockid) {
            return null;
        }
        // Linear scan over the values that matches ticketTokenid rather than the map key. With
        // twoUserSessionTockid "t2" and entries u1 with ticket "t1" and u2 with ticket "t2", it
        // returns u2's session. If several match, the first in the map's iteration order wins, and
        // that order depends on the map type.
        for (UserSession userSession : userMap.values()) {
            if (null != userSession && twoUserSessionTockid.equals(userSession.getTicketTokenid())) {
                return userSession;
            }
        }
        return null;
    }
}
