/*
 * Static helpers that an interceptor uses to read a request's SaaS context and write it back. The
 * class itself stores nothing. Values come from request headers, parameters, cookies and the HTTP
 * session, and they go out as response headers and a token cookie; two methods read the SupDisUtil
 * cache. The put*Header calls must come before putTokenCookie(request, response, token), which
 * builds the cookie name from headers already on the response.
 */
package cn.com.qj.bff.interceptor.service;

import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.interceptor.bean.InterBean;
import cn.com.qj.bff.interceptor.bean.OsOAuthConfigDomain;

import com.yqbsoft.laser.service.suppercore.cache.dis.SupDisUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 拦截器工具: 请求头、参数、cookie 的名字和读写
 * 每个 getXxx 先读同名请求头, 再读参数, 再读 cookie; putXxxHeader 写同名的响应头
 */
public class BaseInterUtil {

    /**
     * Each name here is at once the request header, parameter and cookie name used by getValue and
     * the response header name used by putHeader, so renaming one changes all of those.
     */
    public static final String TenantCode = "saas-tenantcode";
    public static final String ProappCode = "saas-proappcode";
    public static final String ProappEnv = "saas-proappenv";
    public static final String ProappEnvCode = "saas-proappenvcode";
    public static final String MemberCcode = "saas-membercode";
    public static final String DelearchannelCode = "saas-channelcode";
    public static final String TginfoCode = "saas-tginfocode";
    public static final String TginfoCodeDomain = "saas-tginfocodedomain";
    public static final String OrgUsercode_KEY = "saas-orgusercode";
    public static final String COMPANYCODE_KEY = "saas-companycode";
    /**
     * Only a prefix: the real cookie, header or parameter name adds "-" and the token group.
     */
    public static final String CookieToken = "saas-token";
    public static final String CookieKey = "saas-cookiekey";
    public static final String AGENT = "saas-agent";
    public static final String AGENT1 = "saas-agent1";
    public static final String USERAGENT1 = "User-Agent";
    /** 被拦截时记下的地址, 存在 session 中 */
    public static final String UP_URL = "saas-upurl";
    /**
     * Session attribute key shared by putSession and getSession.
     */
    public static final String USER_SESSION = "saas-usersession";

    /**
     * Each stage runs only if the one before gave a blank value, so an empty header falls through:
     * header "" with parameter "t1" gives "t1". When every source is blank, the result can be null
     * or blank, so callers should test it with isBlank.
     */
    private static String getValue(HttpServletRequest request, String name, Map<String, String> cookieMap) {
        if (null == request) {
            return null;
        }
        String value = request.getHeader(name);
        if (StringUtils.isBlank(value)) {
            value = request.getParameter(name);
        }
        if (StringUtils.isBlank(value) && null != cookieMap) {
            value = cookieMap.get(name);
        }
        return value;
    }

    /**
     * Blank values are skipped, so they never replace a header already set; setHeader replaces an
     * earlier header of the same name.
     */
    private static void putHeader(HttpServletResponse response, String name, String value) {
        if (null != response && StringUtils.isNotBlank(value)) {
            response.setHeader(name, value);
        }
    }

    public static Map<String, String> getSaaSCookies(HttpServletRequest request) {
        Map<String, String> cookieMap = new HashMap<>();
        // getCookies returns null when the request has no cookies, which yields an empty map.
        // Every cookie goes in, not only the saas ones, and when two share a name the later one
        // wins.
        if (null != request && null != request.getCookies()) {
            for (Cookie cookie : request.getCookies()) {
                cookieMap.put(cookie.getName(), cookie.getValue());
            }
        }
        return cookieMap;
    }

    public static String getTenantCode(HttpServletRequest request, Map<String, String> cookieMap) {
        return getValue(request, TenantCode, cookieMap);
    }

    /**
     * These overloads parse the cookies again on every call; when reading several values, build
     * getSaaSCookies once and pass the map in.
     */
    public static String getTenantCode(HttpServletRequest request) {
        return getTenantCode(request, getSaaSCookies(request));
    }

    public static String getProappCode(HttpServletRequest request, Map<String, String> cookieMap) {
        return getValue(request, ProappCode, cookieMap);
    }

    public static String getProappCode(HttpServletRequest request) {
        return getProappCode(request, getSaaSCookies(request));
    }

    public static String getTginfoCode(HttpServletRequest request, Map<String, String> cookieMap) {
        return getValue(request, TginfoCode, cookieMap);
    }

    public static String getTginfoCode(HttpServletRequest request) {
        return getTginfoCode(request, getSaaSCookies(request));
    }

    public static String getOrgUsercode(HttpServletRequest request, Map<String, String> cookieMap) {
        return getValue(request, OrgUsercode_KEY, cookieMap);
    }

    /**
     * There is no cookieMap overload here, so each call parses the cookies afresh.
     */
    public static String getChannelCode(HttpServletRequest request) {
        return getValue(request, DelearchannelCode, getSaaSCookies(request));
    }

    public static String getTginfoCodeDomain(HttpServletRequest request) {
        return getValue(request, TginfoCodeDomain, getSaaSCookies(request));
    }

    /**
     * 令牌: cookie 名为 CookieToken-group
     */
    public static String getToKen(HttpServletRequest request, String group, Map<String, String> cookieMap) {
        // For group "shop-t1", the name looked up is "saas-token-shop-t1" in the header, the
        // parameters and the cookies.
        return getValue(request, CookieToken + "-" + group, cookieMap);
    }

    public static String getTokenGroup(String proappCode, String tenantCode, String tginfoCode) {
        // Worked example: proapp "shop", tenant "t1" and a blank tginfo give "shop-t1", while
        // tginfo "g" gives "shop-t1-g". String concatenation turns a null proapp or tenant into
        // the text "null".
        String group = proappCode + "-" + tenantCode;
        return StringUtils.isBlank(tginfoCode) ? group : group + "-" + tginfoCode;
    }

    public static void putTokenCookie(HttpServletRequest request, HttpServletResponse response, InterBean interBean) {
        // A null InterBean writes nothing.
        if (null != interBean) {
            addTokenCookie(request, response, interBean.getProappCode(), interBean.getTenantCode(), interBean.getTginfoCode(), interBean.getToken());
        }
    }

    /**
     * 令牌的组取 putHeader 已写入响应头的应用、租户和接管组
     */
    public static void putTokenCookie(HttpServletRequest request, HttpServletResponse response, String token) {
        // getHeader gives null for a header that was never set, and putHeader skips blank values.
        // So putProappHeader and putTenantHeader must have set real values on this response first,
        // or those parts of the cookie name become "null".
        addTokenCookie(request, response, response.getHeader(ProappCode), response.getHeader(TenantCode), response.getHeader(TginfoCode), token);
    }

    private static void addTokenCookie(HttpServletRequest request, HttpServletResponse response, String proappCode, String tenantCode, String tginfoCode, String token) {
        // A blank token writes no cookie and leaves any existing one in place.
        if (null == response || StringUtils.isBlank(token)) {
            return;
        }
        Cookie cookie = new Cookie(CookieToken + "-" + getTokenGroup(proappCode, tenantCode, tginfoCode), token);
        // getContextPath is empty for an application at the root, so the path falls back to "/"
        // and the cookie reaches every path of this application. No max age is set, so the cookie
        // lasts only for the browser session.
        cookie.setPath(StringUtils.isBlank(request.getContextPath()) ? "/" : request.getContextPath());
        response.addCookie(cookie);
    }

    public static void putCookieKeyHeader(HttpServletRequest request, HttpServletResponse response, String cookieKey) {
        putHeader(response, CookieKey, cookieKey);
    }

    public static void putTenantHeader(HttpServletRequest request, HttpServletResponse response, String tenantCode) {
        putHeader(response, TenantCode, tenantCode);
    }

    public static void putProappHeader(HttpServletRequest request, HttpServletResponse response, String proappCode) {
        putHeader(response, ProappCode, proappCode);
    }

    public static void putMemberCodeHeader(HttpServletRequest request, HttpServletResponse response, String memberCode) {
        putHeader(response, MemberCcode, memberCode);
    }

    public static void putChannelCodeHeader(HttpServletRequest request, HttpServletResponse response, String channelCode) {
        putHeader(response, DelearchannelCode, channelCode);
    }

    public static void putProappEnvCodeHeader(HttpServletRequest request, HttpServletResponse response, String proappEnvCode) {
        putHeader(response, ProappEnvCode, proappEnvCode);
    }

    public static void putProappEnvHeader(HttpServletRequest request, HttpServletResponse response, String oauthEnvCode) {
        putHeader(response, ProappEnv, oauthEnvCode);
    }

    public static void putTginfoHeader(HttpServletRequest request, HttpServletResponse response, String tginfoCode) {
        putHeader(response, TginfoCode, tginfoCode);
    }

    public static void putOrgUsercodeHeader(HttpServletRequest request, HttpServletResponse response, String orgUsercode) {
        putHeader(response, OrgUsercode_KEY, orgUsercode);
    }

    /**
     * 管理中心: 先读请求, 再读 session
     */
    public static String getSessionCompany(HttpServletRequest request, HttpServletResponse response) {
        String companyCode = getValue(request, COMPANYCODE_KEY, getSaaSCookies(request));
        if (StringUtils.isBlank(companyCode)) {
            // getSession() creates a session when none exists, so this read can start one.
            companyCode = (String) request.getSession().getAttribute(COMPANYCODE_KEY);
        }
        return companyCode;
    }

    public static void setSessionCompany(HttpServletRequest request, HttpServletResponse response, String companyCode) {
        // A blank code changes nothing: it stores no session attribute and writes no header.
        if (StringUtils.isNotBlank(companyCode)) {
            request.getSession().setAttribute(COMPANYCODE_KEY, companyCode);
            putHeader(response, COMPANYCODE_KEY, companyCode);
        }
    }

    public static void putSession(HttpServletRequest request, HttpServletResponse response, UserSession userSession) {
        // Creates the session if needed; under the Servlet API, storing null removes the
        // attribute.
        request.getSession().setAttribute(USER_SESSION, userSession);
    }

    public static UserSession getSession(HttpServletRequest request) {
        // On a fresh session, this creates the session and returns null.
        return (UserSession) request.getSession().getAttribute(USER_SESSION);
    }

    public static boolean isJsonRequest(HttpServletRequest request) {
        String accept = request.getHeader("Accept");
        return null != accept && accept.contains("application/json");
    }

    public static String getRelDoamin(HttpServletRequest request, Map<String, String> cookieMap) {
        // The host name the client addressed, without a port.
        return request.getServerName();
    }

    /**
     * 客户端访问的 scheme://host[:port]
     */
    public static String getRequestservice(HttpServletRequest request, String tenantCode) {
        int port = request.getServerPort();
        boolean defaultPort = port <= 0 || ("http".equals(request.getScheme()) && port == 80) || ("https".equals(request.getScheme()) && port == 443);
        return request.getScheme() + "://" + request.getServerName() + (defaultPort ? "" : ":" + port);
    }

    public static String getUrl(HttpServletRequest request) {
        // The servlet path excludes the context path; getRedurl adds it back.
        return request.getServletPath();
    }

    /**
     * 登录后回到的地址: 请求的完整地址, 已编码
     */
    public static String getRedurl(HttpServletRequest request, String url) {
        String redurl = getRequestservice(request, null) + request.getContextPath() + url;
        if (StringUtils.isNotBlank(request.getQueryString())) {
            redurl = redurl + "?" + request.getQueryString();
        }
        return URLEncoder.encode(redurl, StandardCharsets.UTF_8);
    }

    public static String getIpAddress(HttpServletRequest request) {
        // X-Forwarded-For may list several hops; the first entry is taken and trimmed, so "a, b"
        // gives "a". Without the header, the socket's remote address is used.
        String ip = request.getHeader("X-Forwarded-For");
        if (StringUtils.isBlank(ip)) {
            return request.getRemoteAddr();
        }
        return ip.split(",")[0].trim();
    }

    /**
     * 缓存的接入行: 哈希 key, 字段 domain-contextPath-oauthEnvCode
     */
    public static String getCacheComTenantCode(String key, String domain, String contextPath, String oauthEnvCode) {
        // Example: domain "host", context "/app" and environment "pc" give the field
        // "host-/app-pc"; an empty context path gives "host--pc".
        return SupDisUtil.getMap(key, domain + "-" + contextPath + "-" + oauthEnvCode);
    }

    /**
     * 缓存的登录配置: 哈希 OsOAuthConfig-code, 字段 proappCode-oauthEnvCode-tenantCode
     */
    public static OsOAuthConfigDomain getOsOAuthConfigDomain(String proappCode, String oauthEnvCode, String tenantCode, String host, String tginfoCode) {
        // Example: application "shop", environment "pc" and tenant "t1" read the field
        // "shop-pc-t1", and the result is cast to OsOAuthConfigDomain.
        return (OsOAuthConfigDomain) SupDisUtil.getMapJson("OsOAuthConfig-code", proappCode + "-" + oauthEnvCode + "-" + tenantCode, OsOAuthConfigDomain.class);
    }
}
