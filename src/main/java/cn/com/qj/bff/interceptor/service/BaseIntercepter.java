/*
 * Gates each incoming servlet request on tenant, application, identity and permission before it
 * reaches a controller, and logs the request around it. filterPer builds an InterBean from the
 * host domain, context path, cookies, headers and cached environment and routing entries, checks
 * the platform license, asks AuthService for an AuthBean, then applies tenant, quality, tginfo and
 * channel checks; most rejections are written back through sendRedirect as JSON or as an HTML
 * script that reopens the top window. When all checks pass it stores the session, runs any
 * configured custom interceptor, writes the start log and binds the beans to the request through
 * AuthThreadLocal. filterEnd reads those bound beans back to write the end log, so it depends on a
 * successful filterPer for the same request. Third-party login handlers are created by reflection
 * and kept in one static map shared by all instances.
 */
package cn.com.qj.bff.interceptor.service;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.common.service.HtmlIBaseService;
import cn.com.qj.bff.core.auth.AuthBean;
import cn.com.qj.bff.core.auth.AuthCheck;
import cn.com.qj.bff.core.auth.AuthService;
import cn.com.qj.bff.core.auth.PermissonList;
import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.core.intercepter.AbstractIntercepter;
import cn.com.qj.bff.core.thirdauthlogin.ThirdpartauthServer;
import cn.com.qj.bff.interceptor.bean.AuthThreadLocal;
import cn.com.qj.bff.interceptor.bean.ExtendInterceptor;
import cn.com.qj.bff.interceptor.bean.InterBean;
import cn.com.qj.bff.interceptor.bean.LogLogDomainBean;
import cn.com.qj.bff.interceptor.bean.LogLogHandler;
import cn.com.qj.bff.interceptor.bean.OsOAuthConfigDomain;
import cn.com.qj.bff.interceptor.bean.OsOAuthEnv;

import com.yqbsoft.laser.service.esb.core.cache.dis.DisUtil;
import com.yqbsoft.laser.service.suppercore.cache.dis.SupDisUtil;
import com.yqbsoft.laser.service.suppercore.router.TmTenantReDomain;
import com.yqbsoft.laser.service.tool.util.BeanUtils;
import com.yqbsoft.laser.service.tool.util.DateUtil;
import com.yqbsoft.laser.service.tool.util.JsonUtil;
import com.yqbsoft.laser.service.tool.util.ListUtil;
import com.yqbsoft.laser.service.tool.util.MapUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.util.ContentCachingResponseWrapper;
import org.springframework.web.util.JavaScriptUtils;

/**
 * Base for concrete interceptors; the logger used in every method is inherited from
 * AbstractIntercepter, and many protected methods are thin overridable wrappers around
 * BaseInterUtil.
 */
public abstract class BaseIntercepter extends AbstractIntercepter {
    /**
     * Prefix for the log keys written by this class, such as "BaseIntercepter.filterPer.tenant".
     */
    private   String sys_code="BaseIntercepter";


    /**
     * Only saveLogLog uses this service, to hand log records to the "log.log.saveLog" route.
     */
    @Autowired
    private HtmlIBaseService htmlIBaseService;
    
    /**
     * Holds one ThirdpartauthServer per fully qualified class name, filled lazily by
     * getThirdAuthServer; being static, it is shared across all subclasses and request threads,
     * and it is a concurrent map for that reason.
     */
    private static final Map<String,Object> thirdAuthLoginMap=new ConcurrentHashMap<String, Object>();
    /**
     * Validates tokens (checkOauth), decides permissions (check) and registers or logs in
     * third-party users (registWeChart, loginWeChart).
     */
    @Autowired
    public AuthService authService;
    
    


    /**
     * 扩展方法
     * @param request
     * @param response
     * @param interBean
     * @param authBean
     */
    protected void extend(HttpServletRequest request, HttpServletResponse response, InterBean interBean, AuthBean authBean) {
    // Runs the custom interceptor named in the caller's PermissonList, if any; a missing input,
    // list or blank class name simply skips the extension and the request continues.
    if(null==authBean||null==request||null==response){
    	return;
    }
   PermissonList permissonList =authBean.getPermissonList();
    	if(null==permissonList){
    		return ;
    	}
    	String className=permissonList.getCustomerInterceptor();
    	if(StringUtils.isBlank(className)){
    		return ;
    	}
    	// Only names with a dot after the first character, i.e. package-qualified names like
    	// "a.b.Handler", are loaded; a bare name such as "Handler" is ignored without logging.
    	if(className.indexOf(".")>0){
    		try {
				// A fresh instance is created by reflection through the public no-argument
				// constructor on every request; unlike the third-party login handlers, these are
				// not cached.
				Class<?> clazz =Class.forName(className);
                ExtendInterceptor  extendInterceptor =  (ExtendInterceptor)clazz.newInstance();
                if(null==extendInterceptor){
                	return ;
                }
                extendInterceptor.customerHandle(request, response, interBean, authBean);
			} catch (Exception e) {
				logger.error("extend", "e", e);
			}
    		
    		
    	}
    }

    protected void saveLogLog(LogLogDomainBean logLogDomain) {
        // The domain bean is serialized as JSON under the "logLogDomainBean" parameter; the result
        // of the send is not checked.
        PostParamMap<String, Object> pmap = new PostParamMap<>("log.log.saveLog");
        pmap.putParamToJson("logLogDomainBean", logLogDomain);
        htmlIBaseService.sendMesReBeanInAsync(pmap);
    }


    protected   String getRequestservice(HttpServletRequest request,String tenantCode) {
       // Base service address for the tenant; sendRedirect and getThirdLoginUrl prefix it to
       // relative paths.
       return BaseInterUtil.getRequestservice(request,tenantCode);
    }

    protected void sendRedirect(HttpServletRequest request, HttpServletResponse response, String errCode, String errMsg  , String uri, String redirectURL,String tenantCode) {
        // Writes a rejection to the client in one of two shapes; callers return false right after,
        // so the interceptor chain stops with this body as the response.
        if (null == response) {
            return;
        }
        if (isJsonRequest(request)) {
            // JSON clients get an HtmlJsonReBean holding errCode, errMsg and uri, leaving
            // navigation to the client; the charset follows the request's character encoding.
            response.setContentType("text/json; charset=" + request.getCharacterEncoding());
            try {
                response.getWriter().print(JsonUtil.buildNormalBinder().toJson(new HtmlJsonReBean(errCode,errMsg, uri)));
            } catch (Exception e) {
            	logger.error("AbstractIntercepter.sendRedirect.json", errMsg, e);
            }
        } else {
            // Try-with-resources closes the writer after the script is written, which ends the
            // response body.
            try (PrintWriter out = response.getWriter()) {
                out.println("<html>");
                out.println("<script>");
                // Any uri containing "http" is opened as given; otherwise the address is assembled
                // as service, context path, "/", uri and a redirectURL query. Example: service S,
                // context "/shop", uri "login", redirectURL R gives "S/shop/login?redirectURL=R".
                if(StringUtils.isNotBlank(uri)&&uri.indexOf("http")>-1){
                    // javaScriptEscape escapes quotes and backslashes in the URL so it stays
                    // inside the single-quoted string literal; "_top" replaces the whole window
                    // even when the page sits in a frame.
                    out.println("window.open('" + JavaScriptUtils.javaScriptEscape(uri) + "','_top')");
                }else{
                    out.println("window.open('" + JavaScriptUtils.javaScriptEscape(String.format("%s%s/%s?redirectURL=%s", getRequestservice(request,tenantCode),request.getContextPath(), uri, redirectURL)) + "','_top')");
                }

                out.println("</script>");
                out.println("</html>");
                out.flush();
            } catch (Exception e) {
            	logger.error("AbstractIntercepter.sendRedirect.url", errMsg, e);
            }
        }
    }

    protected   Boolean isJsonRequest(HttpServletRequest request) {
        // Chooses between the JSON body and the HTML script in sendRedirect.
        return BaseInterUtil.isJsonRequest(request);
    }

    private void setHeaderOrigin(HttpServletResponse response,HttpServletRequest request){
        // Runs first in filterPer so CORS headers are present even on rejected responses, letting
        // browser scripts read the exposed headers.
        if(null==response){
            return;
        }
        // Names every custom header constant from BaseInterUtil in one comma-separated value so
        // browsers let scripts read them.
        String header=BaseInterUtil.ProappEnv+", "+BaseInterUtil.MemberCcode+", "+BaseInterUtil.TenantCode+", "+BaseInterUtil.ProappCode+", "+BaseInterUtil.TginfoCode+", "+BaseInterUtil.CookieToken+", "
                +BaseInterUtil.COMPANYCODE_KEY+", "+BaseInterUtil.OrgUsercode_KEY+", "+BaseInterUtil.CookieKey+", "+BaseInterUtil.DelearchannelCode+", "+BaseInterUtil.TginfoCodeDomain+", "+BaseInterUtil.AGENT+", "+BaseInterUtil.AGENT1
                +", "+BaseInterUtil.USERAGENT1;
        response.addHeader("Access-Control-Expose-Headers", header);
        // The request Origin is echoed only when nothing earlier set Allow-Origin; a request
        // without Origin leaves the header absent. addHeader appends rather than replaces.
        if(StringUtils.isEmpty(response.getHeader("Access-Control-Allow-Origin"))) {
            if (!StringUtils.isEmpty(request.getHeader("Origin"))) {
                response.addHeader("Access-Control-Allow-Origin", request.getHeader("Origin"));
            }
        }
        // Allowed request headers repeat the exposed list plus common standard headers, so clients
        // may send the tenant and app codes back as headers.
        response.addHeader("Access-Control-Allow-Headers",
                header+", Content-Type, Content-Length, Authorization, Accept, X-Requested-With,"+BaseInterUtil.TenantCode+","+BaseInterUtil.ProappCode);
    }

    private List<String> getQuality(String quality,String tenantCode){
        // Collects the app codes allowed for each quality in a comma list, returning null on blank
        // input and otherwise a possibly empty list.
        if(StringUtils.isBlank(quality)){
            return null;
        }
        String[] qualityS=quality.split(",");
       if(null==qualityS){
           return null;
       }
       List<String> listAll=new ArrayList<>();
       for(String string:qualityS){
           // Each quality is looked up per tenant first, e.g. "buy-T1", and falls back to the
           // platform-wide "buy-00000000" entry only when the tenant list is empty; the two lists
           // are never merged for one quality.
           String platkey =string + "-" + "00000000";
           String key =string + "-" + tenantCode;
           List<String> list= SupDisUtil.getMapListJson("UmQualityProapp-list", key, String.class);
           if(ListUtil.isEmpty(list)){
               list= SupDisUtil.getMapListJson("UmQualityProapp-list",platkey,String.class);
           }
           if(ListUtil.isNotEmpty(list)){
               listAll.addAll(list);
           }
       }
       return listAll;
    }
    private boolean checkquality(String quality,String proappCode,String tenantCode){
        // Decides whether the user's quality allows this app code; a request with no app code
        // always passes.
        if (StringUtils.isBlank(proappCode)) {
          return true;
        }
        if(StringUtils.isBlank(quality)){
            // A user with no quality is treated as "buy".
            quality="buy";
        }
        // The "buy" list, tenant first and then platform, is always included, so an app open to
        // buyers passes for every quality. Example: quality "sell", tenant T1, app P1; if "buy-T1"
        // is empty but "buy-00000000" holds P1, the check passes whatever "sell-T1" holds.
        String platbuykey ="buy" + "-" + "00000000";
        String buykey ="buy"+ "-" + tenantCode;
        String key = quality + "-" + tenantCode;
        List<String> buylist  = SupDisUtil.getMapListJson("UmQualityProapp-list", buykey, String.class);
        if(ListUtil.isEmpty(buylist)){
            buylist=SupDisUtil.getMapListJson("UmQualityProapp-list",platbuykey,String.class);
        }
        List<String> list=getQuality(quality,tenantCode);
        // With no allowed apps at all the check fails and the quality-tenant key is logged.
        if (ListUtil.isEmpty(list)&&ListUtil.isEmpty(buylist)) {
            logger.error(sys_code+".checkquality.str", key);
        	return false;	
        }
        // Blank entries are dropped while merging; duplicates are kept, which does not affect
        // contains.
        List<String> checklist=new ArrayList<>();
        if(ListUtil.isNotEmpty(buylist)){
            for(String string:buylist){
                if(StringUtils.isNotBlank(string)){
                    checklist.add(string);
                }
            }
        }
        if(ListUtil.isNotEmpty(list)){
            for(String string:list){
                if(StringUtils.isNotBlank(string)){
                    checklist.add(string);
                }
            }
        }

        if(checklist.contains(proappCode)==false){
            logger.error(sys_code+".checkquality.contains",proappCode + "=" +list.toString());
            return false;
        }
        return true;
    }
    /**
     * 用户身账检账
     * @param quality
     * @param proappCode
     * @param tenantCode
     * @return
     */
    private boolean checkQualityTginfo(String quality,String proappCode,String tenantCode){
        // Returns false when a tginfo membership check is required and true when it can be
        // skipped; blank quality, app or tenant skips it.
        if(StringUtils.isBlank(quality)||StringUtils.isBlank(proappCode)|| StringUtils.isBlank(tenantCode)){
            return true;
        }
        String[] qualityS=quality.split(",");
        if(null==qualityS){
            return true;
        }
        for(String string:qualityS){
            // A cached model flag of "1" under "quality-app-tenant", e.g. "sell-P1-T1", marks the
            // pair as requiring the check; the first flagged quality settles it.
            String tg= SupDisUtil.getMap("UmQualityProapp-model", string+"-"+proappCode + "-"+tenantCode);
            if("1".equals(tg)){
                return false;
            }
        }
        // The "buy" model for the app is consulted as well, even when "buy" is not among the
        // user's qualities.
        String tg= SupDisUtil.getMap("UmQualityProapp-model", "buy"+"-"+proappCode + "-"+tenantCode);
        if("1".equals(tg)){
            return false;
        }
        return true;
    }
    /**
     * 身份检查
     * @param quality
     * @param proappCode
     * @param tginfoCode
     * @param tenantCode
     * @param userSesionBean
     * @return
     */
    private boolean checkTginfo(String quality,String proappCode,String tginfoCode,String tenantCode,UserSession userSesionBean){
        // Verifies that the user belongs, through a company or one of its parents, to the member
        // that owns the tginfo group; no session fails and no tginfo code passes.
        if(null==userSesionBean){
            return false;
        }
        if(StringUtils.isBlank(tginfoCode)){
            return true;
        }
        // When no quality is flagged for this app, membership is not enforced.
        if(checkQualityTginfo(quality,proappCode,tenantCode)){
            return true;
        }
       // Membership is traced from the user's parent code, not the user code, through the cached
       // employee-to-company mapping.
       String userinfoCode=userSesionBean.getUserPcode();
       if(StringUtils.isBlank(userinfoCode)){
           return false;
       }
       // The owning member of the tginfo group for this tenant; without it the check fails.
       String memberCode= SupDisUtil.getMap("CmsTginfo-mem", tginfoCode+"-"+tenantCode);
       if(StringUtils.isBlank(memberCode)){
           return false;
       }
       // The user's companies come as a comma list; the first company whose chain reaches the
       // member grants access.
       String companyStr=SupDisUtil.getMap("OrgEmployee-userinfoCode",userinfoCode+"-"+tenantCode);
        if(StringUtils.isBlank(companyStr)){
            return false;
        }
        String[] companys=companyStr.split(",");
        for(int i=0,len=companys.length;i<len;i++){
            String company=companys[i];
            if(check(company,memberCode,tenantCode)){
                return true;
            }
        }

        return false;
    }
    /**
     * Walks up the company hierarchy until a company's cached member code equals memberCode or a
     * company has no parent. Example: C1 maps to member M2 with parent C0, C0 maps to M1;
     * check(C1, M1) compares M2, moves to C0 and returns true.
     */
    private boolean check(String company,String memberCode,String tenantCode){
        if(StringUtils.isBlank(company)){
            return false;
        }
        if(StringUtils.isBlank(memberCode)){
            return false;
        }
        String cacheMemberCode=SupDisUtil.getMap("OrgCompany-companyCode",company+"-"+tenantCode);
        // A company missing from the member cache ends the walk with false, even if a parent would
        // match.
        if(StringUtils.isBlank(cacheMemberCode)){
            return false;
        }
        if(memberCode.equals(cacheMemberCode)){
            return true;
        }
        String companyPcode=SupDisUtil.getMap("OrgCompany-companyPcode",company+"-"+tenantCode);

        if(StringUtils.isBlank(companyPcode)){
            return false;
        }
        return check(companyPcode,memberCode,tenantCode);
    }

    protected   String checklicense(HttpServletRequest request){
        // Returns a blank string when the system may be used and a non-blank message otherwise,
        // which filterPer shows and blocks on; a missing request, tenant record or end date also
        // yields a blocking message.
        if(null==request){
            return "request is null";
        }
        // The license end date is read from the platform tenant record cached under code
        // "00000000", not from the requesting tenant.
        TmTenantReDomain tmTenant=(TmTenantReDomain) DisUtil.getMapJson("tmtenant-code","00000000",TmTenantReDomain.class);
        if(null==tmTenant){
            return "data is error";
        }
        if(null==tmTenant.getTenantEdate()){
            return "date is error";
        }
        // A day count of 1 to 7 gives a blank result, as does a count above 7; only 0 or fewer
        // returns the expired message. Example: a count of 3 gives "", a count of 0 or -1 gives
        // the expired text.
        if(0< DateUtil.getBetweenDays(new Date(),tmTenant.getTenantEdate())&&DateUtil.getBetweenDays(new Date(),tmTenant.getTenantEdate() )<=7){
            return "";
        }
        if(0>= DateUtil.getBetweenDays(new Date(),tmTenant.getTenantEdate())){
            return "license已过期，系统不可用";
        }

        return "";
    }
    /**
     * 返回false 为拦截
     * @param request
     * @param response
     * @return
     */
    protected   boolean filterPer(HttpServletRequest request, HttpServletResponse response) {

        // Steps run in a fixed order, each returning false on failure: license, InterBean,
        // headers, permissions, tenant, quality, tginfo, channel, session, auth flags.
        setHeaderOrigin(response,request);
        String url=getUrl(request);
       	String redurl=getRedurl(request, url);
        // The license message is passed as both errMsg and uri.
        String msg=checklicense(request);
        if(StringUtils.isNotBlank(msg)){
        	sendRedirect(request, response, "license", msg, msg, redurl, null);
        	return false;
        }
        // Holds the tenant, app, environment, token and routing codes resolved from the request;
        // null means the request could not be placed at all.
        InterBean interBean = mackeInterBean(request);
        if (null == interBean) {
        	logger.error(sys_code+".filterPer.interBean", url + ":" + request.getMethod() + " interBean is null");
        	sendRedirect(request, response, "noresource", "非法访问", "noresource", redurl, null);
        	return false;
        }
        
        // A message set by makeTenant means the domain and codes did not resolve consistently.
        if (StringUtils.isNotBlank(interBean.getMsg())) {
        	logger.error(sys_code+".filterPer.interBean.Msg", url + ":" + request.getMethod() + " interBean Msg is "+interBean.getMsg());
        	sendRedirect(request, response, "noresource", interBean.getMsg(), "noresource", redurl, null);
        	return false;
        }
        
        // Headers are written before the permission check so the client learns the resolved tenant
        // and app codes even if later steps reject.
        putHeader(request, response, interBean);
        
        
        // A null result means the permission service gave no answer; no response body is written
        // in this case.
        AuthBean authBean = checkPer(request, interBean);                  
        if (null == authBean) {//检测权限接口出现问题
        	return false;
        }
        
        // True while the request still uses the primary identity; once either check switches to
        // the second session, the later tginfo check may not switch again.
        boolean exflag=true;//默认是一个
        if(null!=authBean&&null!=authBean.getUserSession()&&null!=interBean){
            // The session's tenant must equal the tenant resolved from the domain, rejecting a
            // session that belongs to a different tenant.
            if(!interBean.getTenantCode().equals(authBean.getUserSession().getTenantCode())){
                logger.error(sys_code+".filterPer.tenant", authBean.getUserSession().getTenantCode()+"-"+interBean.getTenantCode());
                sendRedirect(request, response, "tenant", "非法访问4", "noresource", redurl, null);
                return false;
            }
            // If the primary user's quality fails, the second session attached by checkPer is
            // tried; when it passes, exchangeUser makes it the active identity for this request.
            if(!checkquality(authBean.getUserSession().getUserinfoQuality(),interBean.getProappCode(),interBean.getTenantCode())){
                if (null == authBean.getUserSession().getTwoUserSessionBean()||!checkquality(authBean.getUserSession().getTwoUserSessionBean().getUserinfoQuality(),interBean.getProappCode(),interBean.getTenantCode())){
                    logger.error(sys_code+".filterPer.quality", authBean.getUserSession().getUserinfoQuality()+"-"+interBean.getProappCode()+"-"+interBean.getTginfoCode()+"-"+interBean.getTenantCode());
                    sendRedirect(request, response, "quality", "非法访问3", "noresource", redurl, null);
                    return false;
                }else {
                    exchangeUser(authBean.getUserSession(),request,response);
                    exflag=false;
                }
            }
        }
        // The tginfo check runs only when the request names a tginfo group and the user has a
        // quality.
        if(StringUtils.isNotBlank(interBean.getTginfoCode())&&null!=authBean.getUserSession()&&StringUtils.isNotBlank(authBean.getUserSession().getUserinfoQuality())
                &&!checkTginfo(authBean.getUserSession().getUserinfoQuality(),interBean.getProappCode(),interBean.getTginfoCode(),interBean.getTenantCode(),authBean.getUserSession())){
            // Falls back to the second session only if the quality step has not already switched
            // to it.
            if (!exflag||null==authBean.getUserSession().getTwoUserSessionBean()||!checkTginfo(authBean.getUserSession().getTwoUserSessionBean().getUserinfoQuality(),interBean.getProappCode(),interBean.getTginfoCode(),interBean.getTenantCode(),authBean.getUserSession().getTwoUserSessionBean())){
                logger.error(sys_code+".filterPer.tginfo", authBean.getUserSession().getUserinfoQuality()+"-"+interBean.getProappCode()+"-"+interBean.getTginfoCode()+"-"+interBean.getTenantCode());
                sendRedirect(request, response, "tginfo", "非法访问2", "noresource", redurl, null);
                return false;
            }else {
                exchangeUser(authBean.getUserSession(),request,response);
                exflag=false;
            }

        }
        // An empty channel map allows all channels; a non-empty one must hold a non-blank entry
        // for the request's channel code.
        if (StringUtils.isNotBlank(interBean.getChannelCode())
                &&null!=authBean.getUserSession()
                && MapUtil.isNotEmpty(authBean.getUserSession().getUserinfoAchannelMap())
                && StringUtils.isBlank(authBean.getUserSession().getUserinfoAchannelMap().get(interBean.getChannelCode()))
                ) {
            logger.error(sys_code+".filterPer.channelCode", authBean.getUserSession().getUserinfoAchannelMap()+"-"+interBean.getChannelCode());
            sendRedirect(request, response, ".filterPer.channelCode", "未开通此站点", "noresource", redurl, null);
            return false;
        }

        // The session is stored before filterAuthBean, so it is kept even when the flag check then
        // rejects the request.
        putSession(request, response,authBean.getUserSession());
        boolean flag = filterAuthBean(request, response, authBean, interBean);
        if (!flag) {
            return false;
        }

        // The header value is the CookieToken constant joined to the group with a dash, the same
        // group makeToken passes to getToKen.
        if (StringUtils.isNotBlank(interBean.getGroup())) {
            BaseInterUtil.putCookieKeyHeader(request, response, BaseInterUtil.CookieToken + "-" + interBean.getGroup());
        }
        // Custom extension and start log run only after all checks pass; binding to
        // AuthThreadLocal last lets LogStend in filterEnd find the same beans.
        extendInterceptor(request, response, interBean, authBean);//扩展拦截
        LogStart(request, response, interBean, authBean);
        AuthThreadLocal.setAuthBean(request, authBean, interBean);
        return true;
    }
    private void exchangeUser(UserSession userSession ,HttpServletRequest request,HttpServletResponse response){
        // Switches only when a second token id exists and the primary token id is blank.
        if(null!=userSession&&StringUtils.isNotBlank(userSession.getTwoUserSessionTockid())&&!StringUtils.isNotBlank(userSession.getOneUserSessionTockid())){
            String one=userSession.getOneUserSessionTockid();
            String two=userSession.getTwoUserSessionTockid();
            try {
                // All properties of the second session are copied onto the primary session object;
                // the two token ids captured beforehand are then swapped and the new ticket is
                // written as the token cookie.
                BeanUtils.copyAllPropertys(userSession,userSession.getTwoUserSessionBean());
                userSession.setOneUserSessionTockid(two);
                userSession.setTwoUserSessionTockid(one);
                BaseInterUtil.putTokenCookie( request,  response, null==userSession?null:userSession.getTicketTokenid());
            }catch (Exception e){
                return;

            }
        }
    }

    /**
     * 扩展方法
     * @param request
     * @param response
     * @param interBean
     * @param authBean
     */
    protected   void extendInterceptor(HttpServletRequest request, HttpServletResponse response, InterBean interBean, AuthBean authBean) {
       // Override point for extra checks after permissions pass; the default runs the class named
       // in the permission list.
       extend(request,response,interBean,authBean);
    }

    protected  void filterEnd(HttpServletRequest request, HttpServletResponse response) {

        // Only the end log is written; it is skipped when filterPer did not bind beans to the
        // request.
        LogStend(request, response);

    }


    protected   void LogStend(HttpServletRequest request, HttpServletResponse response) {
        if(null==request||null==response){
        	return;
        }
        
        // Beans come from AuthThreadLocal, set at the end of a successful filterPer.
        InterBean interBean = AuthThreadLocal.getInterBean(request);
        AuthBean authBean = AuthThreadLocal.getAuthBean(request);
        if(null==interBean||null==authBean){
        	return;
        }
        PermissonList permissonList =authBean.getPermissonList();
    	if(null==permissonList){
    		return ;
    	}
    	
        // Logging happens only when the permission's end-log setting is exactly 1; null or other
        // values skip it.
        if (null!=permissonList.getPermissionLogEnd()&&1== permissonList.getPermissionLogEnd()) {
            Map<String,Object> map=wrapperLogLogRequestParam( request);
            if(null==map){
                map=new HashMap<String, Object>();
            }
            // The response is wrapped here so its cached bytes can be read; the map gains a
            // "response" entry with that text, null if decoding failed.
            ContentCachingResponseWrapper responseWrapper = new ContentCachingResponseWrapper(response);
            map.put("response", invokeHttpByteResponseData(responseWrapper));
            LogLogDomainBean logLogDomain = LogLogHandler.logControlEnd(map, interBean, authBean);
            saveLogLog(logLogDomain);
        }

    }
    public String invokeHttpByteResponseData(final ContentCachingResponseWrapper response) {
        // Decodes the wrapper's cached bytes with the response charset; any exception, such as an
        // unsupported charset name, yields null instead of failing the request.
        try {
            String charset = getResponseCharset(response);
            return new String(response.getContentAsByteArray(), charset);
        } catch (Exception e) {
            return null;
        }
    }
    protected   String getResponseCharset(final ContentCachingResponseWrapper response) {
        // No content type means UTF-8.
        if (response.getContentType() == null) {
            return StandardCharsets.UTF_8.name();
        }
        // Only an exact, case-insensitive "application/octet-stream" forces UTF-8; a value like
        // "application/octet-stream;charset=x" is not matched and uses the response encoding.
        // Other types use the response encoding when non-blank, else UTF-8.
        boolean isStream = response.getContentType().equalsIgnoreCase("application/octet-stream");
        return !isStream && StringUtils.isNotBlank(response.getCharacterEncoding()) ? response.getCharacterEncoding() : StandardCharsets.UTF_8.name();
    }

    protected  void LogStart(HttpServletRequest request, HttpServletResponse response, InterBean interBean, AuthBean authBean) {
    	// Writes the start log before the controller runs; any null input skips it.
    	if(null==request||null==response||null==interBean||null==authBean){
        	return;
        }
         PermissonList permissonList =authBean.getPermissonList();
         if(null==permissonList){
             return ;
         }
        // As with the end log, only a start-log setting of exactly 1 triggers a record.
        if (null!=permissonList.getPermissionLogStart()&&1== permissonList.getPermissionLogStart()) {
            Map<String,Object> map=wrapperLogLogRequestParam( request);
            LogLogDomainBean logLogDomain = LogLogHandler.logControlStart(map, interBean, authBean);
            saveLogLog(logLogDomain);
        }
        
    }
    private Map<String,Object> wrapperLogLogRequestParam(HttpServletRequest request) {
        // Always returns a map, empty when the request has no parameters.
        Map<String,Object> map=new HashMap<String,Object>();
        //上传方法情况
        Map<String, String[]> requestParamtersMap = request.getParameterMap();
        if (MapUtil.isNotEmpty(requestParamtersMap)) {
            for (String key : requestParamtersMap.keySet()) {
                // Single-valued parameters are stored as plain strings and all others keep the
                // array. Example: "a=1&b=2&b=3" gives a to "1" and b to ["2","3"].
                if(null==requestParamtersMap.get(key)||requestParamtersMap.get(key).length!=1){
                    map.put(key, requestParamtersMap.get(key));
                }else {
                    map.put(key, requestParamtersMap.get(key)[0]);
                }

            }
        }

        return map;
    }


    protected   void putHeader(HttpServletRequest request, HttpServletResponse response, InterBean interBean) {
        // Publishes the resolved codes as response headers and refreshes the company code in the
        // session; nothing is written when an input is null.
        if (null == request || null == response || null == interBean) {
            return;
        }

        BaseInterUtil.putTenantHeader(request,  response, interBean.getTenantCode());
        BaseInterUtil.putProappHeader(request,  response, interBean.getProappCode());
        BaseInterUtil.putMemberCodeHeader(request,  response, interBean.getMemberCode());
        BaseInterUtil.putChannelCodeHeader(request,  response, interBean.getChannelCode());
        BaseInterUtil.putProappEnvCodeHeader(request,  response, interBean.getProappEnvCode());
        BaseInterUtil.putTginfoHeader(request,  response, interBean.getTginfoCode());
        
        // This header carries the OAuth environment code, separate from the app environment code
        // set just above.
        BaseInterUtil.putProappEnvHeader(request,  response, interBean.getOauthEnvCode());
        
        //上下文取管理中心

        String companyCode=BaseInterUtil.getSessionCompany(request,response);//获取线程的session
        BaseInterUtil.setSessionCompany(request,response,companyCode);//保存线程的session
        BaseInterUtil.putOrgUsercodeHeader(request,  response, interBean.getOrgUsercode());

    }

    protected   void putTokenCookie(HttpServletRequest request, HttpServletResponse response, InterBean interBean) {
     // Not called by filterPer; subclasses may use it to write the token cookie.
     BaseInterUtil.putTokenCookie(request,  response, interBean);
    }

    protected   String getUrl(HttpServletRequest request) {
        return BaseInterUtil.getUrl(request);
    }

    protected   String getRedurl(HttpServletRequest request, String url) {
       return BaseInterUtil.getRedurl(request,url);
    }


    protected   boolean filterAuthBean(HttpServletRequest request, HttpServletResponse response, AuthBean authBean, InterBean interBean) {
        // Maps the permission result to a rejection, or returns true when the flag is none of the
        // refused ones.
        if (null == interBean || null == request || null == response) {
            return false;
        }
        String url = interBean.getUrl();
        String redurl = interBean.getRedurl();
        // Each rejecting branch stores redurl in the session under UP_URL so the login flow can
        // return to it, and passes a JSON map of norul, redurl, loginurl and indexurl as the
        // redirect uri.
        String norul = "";
        String host = getDomain(request,null);
        String tginfoCode = getTginfoCode(request);
        if (null == authBean) {//如果不存在
            request.getSession().setAttribute(BaseInterUtil.UP_URL, redurl);
            logger.debug(sys_code+".preHandle", url + ":" + request.getMethod() + " authBean is null");
            // OAuth settings are looked up by app, OAuth environment, tenant, host and tginfo;
            // when none are found an empty map is serialized.
            OsOAuthConfigDomain osOAuthConfigReDomain = BaseInterUtil.getOsOAuthConfigDomain(interBean.getProappCode(), interBean.getOauthEnvCode(),interBean.getTenantCode(), host, tginfoCode);

            Map<String, String> rmap = new HashMap<>();
            if (null != osOAuthConfigReDomain) {
                rmap.put("norul", null == osOAuthConfigReDomain.getOauthConfigNoresurl() ? "" : osOAuthConfigReDomain.getOauthConfigNoresurl());
                rmap.put("redurl", redurl);
                rmap.put("loginurl", null == osOAuthConfigReDomain.getOauthConfigUrl() ? "" : osOAuthConfigReDomain.getOauthConfigUrl());
                rmap.put("indexurl", null == osOAuthConfigReDomain.getOauthConfigIndexurl() ? "" : osOAuthConfigReDomain.getOauthConfigIndexurl());
            }
            // The JSON text is the uri argument: JSON clients get it in the uri field, while the
            // HTML script opens it directly only if the text contains "http".
            norul = JsonUtil.buildNormalBinder().toJson(rmap);
            sendRedirect(request, response, "noresource", "资源不存在", norul, redurl, interBean.getTenantCode());
            return false;
        }
        if (AuthBean.anthFlag_nr == authBean.getFlag()) {//资源不存在
            request.getSession().setAttribute(BaseInterUtil.UP_URL, redurl);
            logger.debug(sys_code+".preHandle", url + ":" + request.getMethod() + " is no resource");
            OsOAuthConfigDomain osOAuthConfigReDomain = BaseInterUtil.getOsOAuthConfigDomain(interBean.getProappCode(), interBean.getOauthEnvCode(),interBean.getTenantCode(), host, tginfoCode);
            Map<String, String> rmap = new HashMap<>();
            if (null != osOAuthConfigReDomain) {
                rmap.put("norul", null == osOAuthConfigReDomain.getOauthConfigNoresurl() ? "" : osOAuthConfigReDomain.getOauthConfigNoresurl());
                rmap.put("redurl", redurl);
                rmap.put("loginurl", null == osOAuthConfigReDomain.getOauthConfigUrl() ? "" : osOAuthConfigReDomain.getOauthConfigUrl());
                rmap.put("indexurl", null == osOAuthConfigReDomain.getOauthConfigIndexurl() ? "" : osOAuthConfigReDomain.getOauthConfigIndexurl());
            }
            norul = JsonUtil.buildNormalBinder().toJson(rmap);
            sendRedirect(request, response, "noresource", "资源不存在1", norul, redurl, interBean.getTenantCode());
            return false;
        }
        if (AuthBean.anthFlag_nl == authBean.getFlag()) {//未登录
            request.getSession().setAttribute(BaseInterUtil.UP_URL, redurl);
            // A not-logged-in user with no session gets a map whose norul is the login address,
            // not the no-resource address.
            if (null == authBean.getUserSession()) {
                logger.debug(sys_code+".preHandle", url + ":" + request.getMethod() + " is no userSession");
                OsOAuthConfigDomain osOAuthConfigReDomain = BaseInterUtil.getOsOAuthConfigDomain(interBean.getProappCode(), interBean.getOauthEnvCode(),interBean.getTenantCode(), host, tginfoCode);

                Map<String, String> rmap = new HashMap<>();
                if (null != osOAuthConfigReDomain) {
                    rmap.put("norul", null == osOAuthConfigReDomain.getOauthConfigUrl() ? "" : osOAuthConfigReDomain.getOauthConfigUrl());
                    rmap.put("redurl", redurl);
                    rmap.put("loginurl", null == osOAuthConfigReDomain.getOauthConfigUrl() ? "" : osOAuthConfigReDomain.getOauthConfigUrl());
                    rmap.put("indexurl", null == osOAuthConfigReDomain.getOauthConfigIndexurl() ? "" : osOAuthConfigReDomain.getOauthConfigIndexurl());
                }
                norul = JsonUtil.buildNormalBinder().toJson(rmap);
                sendRedirect(request, response, "nologin", "未登录", norul, redurl, interBean.getTenantCode());
                return false;
            }


            // The session's login URL picks the login route; null is treated as empty.
            String loginUrl = authBean.getUserSession().getLoginUrl();//三方登陆地址
           if(null==loginUrl){
               loginUrl="";
           }
            logger.debug(sys_code+".preHandle", url + ":" + request.getMethod() + " is no login");
            if (loginUrl.indexOf("/")<0 && loginUrl.indexOf(".")>0) {
                String thirdLoginUrl = getThirdLoginUrl(request,interBean.getTenantCode(), loginUrl);
                try {
                	if(null==thirdLoginUrl){
                		thirdLoginUrl="";
                	}
                    response.sendRedirect(thirdLoginUrl);
                } catch (Exception e) {
                	 logger.error(sys_code+".preHandle", url + ":" + request.getMethod() + "--"+loginUrl +":"+thirdLoginUrl+  " is no thirdLoginUrl");
                }
            } else {
                // 直连登陆地址
                sendRedirect(request, response, "nologin", "请重新登录", loginUrl, redurl, interBean.getTenantCode());
            }
            return false;
        }

        // No permission, not authenticated and blacklisted share one response with the
        // no-permission URL; only the message differs.
        if (AuthBean.anthFlag_np == authBean.getFlag() || AuthBean.anthFlag_na == authBean.getFlag() || AuthBean.anthFlag_nb == authBean.getFlag()) {
            request.getSession().setAttribute(BaseInterUtil.UP_URL, redurl);
            OsOAuthConfigDomain osOAuthConfigReDomain = BaseInterUtil.getOsOAuthConfigDomain(interBean.getProappCode(), interBean.getOauthEnvCode(),interBean.getTenantCode(), host, tginfoCode);
         Map<String, String> rmap = new HashMap<>();
            if (null != osOAuthConfigReDomain) {
                rmap.put("norul", null == osOAuthConfigReDomain.getOauthConfigNoperurl() ? "" : osOAuthConfigReDomain.getOauthConfigNoperurl());
                rmap.put("redurl", redurl);
                rmap.put("loginurl", null == osOAuthConfigReDomain.getOauthConfigUrl() ? "" : osOAuthConfigReDomain.getOauthConfigUrl());
                rmap.put("indexurl", null == osOAuthConfigReDomain.getOauthConfigIndexurl() ? "" : osOAuthConfigReDomain.getOauthConfigIndexurl());
            }
            norul = JsonUtil.buildNormalBinder().toJson(rmap);
            String msg = "没有权限";
          if (AuthBean.anthFlag_na == authBean.getFlag()) {
              msg = "没有认证";
          }else if(AuthBean.anthFlag_nb == authBean.getFlag()){
              msg = "黑名单";
          }

            logger.debug(sys_code+".preHandle", url + ":" + request.getMethod() + " is no permisson");// 没有权限
            sendRedirect(request, response, "noper", msg, norul, redurl, interBean.getTenantCode());
            return false;
        }
        return true;

    }

    private   String getThirdLoginUrl(HttpServletRequest request, String tenantCode, String loginUrl) {
        // Builds the third-party login entry address; any missing input or unknown handler class
        // yields null.
        if(null==request||StringUtils.isBlank(tenantCode)||StringUtils.isBlank(loginUrl)){
            return null;
        }
        ThirdpartauthServer thirdpartauthServer=getThirdAuthServer(loginUrl);
        if(null==thirdpartauthServer){
            return null;
        }
        // The callback address is the tenant's service base plus context path and servlet path, so
        // the handler receives the current page's address.
        return thirdpartauthServer.getWeChartUrl(getRequestservice(request,tenantCode)+request.getContextPath()+request.getServletPath(),thirdpartauthServer.getName(),tenantCode);
    }

    protected   AuthBean checkPer(HttpServletRequest request, InterBean interBean) {
        // Returns null on missing input or when AuthService returns null; filterPer treats null as
        // a failure.
        if (null == request || null == interBean) {
            return null;
        }
        AuthCheck authCheck = new AuthCheck();
        authCheck.setTenantCode(interBean.getTenantCode());
        authCheck.setProappCode(interBean.getProappCode());
        authCheck.setToken(interBean.getToken());
        authCheck.setMethod(request.getMethod());
        authCheck.setUrl(request.getServletPath());
        authCheck.setContextPath(request.getContextPath());
        // Only the first "blakmemberCode" parameter value is used.
        String[] memberCodeS=request.getParameterValues("blakmemberCode");
        if(null!=memberCodeS){
            authCheck.setMemberCode(memberCodeS[0]);
        }
        // Without a token the check runs with no session.
        if (StringUtils.isNotBlank(interBean.getToken())) {  //token
            UserSession userSession = authService.checkOauth(interBean.getToken(), interBean.getProappCode(), interBean.getTenantCode());
            // When the request names an org user code that differs from the session's user code,
            // the session found through userSession.getUserSession supplies a second token id;
            // filterPer may later switch to it through exchangeUser.
            if(null!=userSession&&StringUtils.isNotBlank(interBean.getOrgUsercode())&&null!=userSession.getUserMap()){
                if (!userSession.getUserCode().equals(interBean.getOrgUsercode())) {
                    UserSession twouserSession=userSession.getUserSession(interBean.getOrgUsercode());//二维控制
                    if(null!=twouserSession){
                        userSession.setTwoUserSessionTockid(twouserSession.getTicketTokenid());
                    }
                }
            }
            if (null == userSession) {
            	
                logger.debug(sys_code+".checkPer.userSession", interBean.getToken()+":"+interBean.getProappCode()+":"+interBean.getTenantCode());
            }
            authCheck.setUserSession(userSession);
        }
        AuthBean authBean = authService.check(authCheck);
        if(null!=authBean) {
            // The session used for the check is copied into the result, null when there was no
            // token, overwriting any session AuthService set.
            authBean.setUserSession( authCheck.getUserSession());
        }
        return authBean;
    }


    protected   UserSession getUserSession(InterBean interBean) {
        // Validates the token only when both token and tenant code are present; otherwise null.
        if(null==interBean){
            return null;
        }
        if (StringUtils.isNotBlank(interBean.getToken()) && StringUtils.isNotBlank(interBean.getTenantCode())) {
           return authService.checkOauth(interBean.getToken(), interBean.getProappCode(), interBean.getTenantCode());
        }
        return null;

    }

    


    protected  void putSession(HttpServletRequest request, HttpServletResponse response,UserSession userSession) {
        BaseInterUtil.putSession(request,  response, userSession);
    }


    protected UserSession getSession(HttpServletRequest request) {
        return BaseInterUtil.getSession(request);
    }



    private   InterBean makeEnvInfo(HttpServletRequest request){
        // Turns the matched environments into an InterBean; any blank entry or blank code makes
        // the whole result null.
        List<String> envList=getEnvInfo(request);
        if(ListUtil.isEmpty(envList)){
        	logger.error(sys_code+".makeEnvInfo.getEnvInfo", "envList is null");
        	return null;
        }
        InterBean interBean=new InterBean();
        for(String envinfo:envList){
            if(StringUtils.isBlank(envinfo)){
            	logger.error(sys_code+".makeEnvInfo.envinfo", "envinfo is null");
                return null;
            }
            // Entries are "code|loginconf". Example: ["wx|a.b.W", "h5|"] sets env wx with
            // loginconf "a.b.W", then parent env h5 with loginconf "", since split drops the
            // trailing empty field.
            String[] envinfostr=envinfo.split("\\|");
            if(null==envinfostr||envinfostr.length<1){
            	logger.error(sys_code+".makeEnvInfo.envinfostr", "envinfostr is null");
                return null;
            }
            String oauthEnvCode=envinfostr[0];
            if(StringUtils.isBlank(oauthEnvCode)){
            	logger.error(sys_code+".makeEnvInfo.oauthEnvCode", "oauthEnvCode is null");
                return null;
            }
            String oauthEnvLoginconf="";
            if(envinfostr.length>1){
                oauthEnvLoginconf=envinfostr[1];
            }
            // The first entry becomes the primary environment and each later one overwrites the
            // parent, so with three matches the parent is the third.
            if(StringUtils.isBlank(interBean.getOauthEnvCode())){
                interBean.setOauthEnvCode(oauthEnvCode);
                interBean.setOauthEnvLoginconf(oauthEnvLoginconf);
            }else{
                interBean.setOauthParentEnvCode(oauthEnvCode);
                interBean.setOauthParentEnvLoginconf(oauthEnvLoginconf);
            }

        }
        return interBean;
    }




    private   void makeTenant(String domain,String contextPath,String oauthEnvCode,InterBean interBean,HttpServletRequest request,Map<String, String> cookieMap){
        // Resolves tenant and app codes for one OAuth environment and records problems in msg
        // instead of throwing; mackeInterBean may call it twice.
        if(null==interBean||null==request){
        	logger.error(sys_code+".makeTenant", "异常参数 :"+domain+"="+contextPath+"-"+oauthEnvCode);
            interBean.setMsg("异常参数");
            return ;
        }
        // msg is cleared so a second pass with the parent environment starts clean.
        interBean.setMsg(null);//为兼容
        String cacheProappCode="";
        String cacheTenantCode="";
        String cacheProappTenantCode="";
        String tginfoCode=getTginfoCode(request,cookieMap);
        String proappCode=interBean.getProappCode();
        String tenantCode=interBean.getTenantCode();

        // The tginfo lookup key is the tginfo domain header when present, otherwise the request
        // domain.
        String tgdomain=BaseInterUtil.getTginfoCodeDomain(request);
        logger.debug(sys_code+".makeTenant.tgdomain", "tgdomain:"+tgdomain+"="+tenantCode+"-"+cacheTenantCode+"-"+contextPath+"-"+proappCode+"-"+oauthEnvCode+"-"+domain);
        String tginfo="";
        if(StringUtils.isNotBlank(tgdomain)){
            //1 根据域名取tginfo 从缓存中取
            tginfo= getCacheComTenantCode("CmsTginfo-domain",tgdomain,contextPath,oauthEnvCode);
        }
        if(StringUtils.isBlank(tgdomain)){
            //2 根据域名取tginfo 从缓存中取
             tginfo= getCacheComTenantCode("CmsTginfo-domain",domain,contextPath,oauthEnvCode);
        }

        // A cached tginfo value reads "app,tenant,tginfo", e.g. "P1,T1,G1": it always sets the app
        // and tginfo codes, and the tenant only when the request gave none.
        if(StringUtils.isNotBlank(tginfo)){
            proappCode=tginfo.split(",")[0];
            if(StringUtils.isBlank(tenantCode)){
                cacheTenantCode=tginfo.split(",")[1];
                tenantCode=cacheTenantCode;
            }

            tginfoCode=tginfo.split(",")[2];
        }

        logger.debug(sys_code+".makeTenant.tginfoCode", tginfoCode+"=="+tginfo+" tgdomain:"+tgdomain+"="+tenantCode+"-"+cacheTenantCode+"-"+contextPath+"-"+proappCode+"-"+oauthEnvCode+"-"+domain);
        interBean.setTginfoCode(tginfoCode);
        interBean.setOrgUsercode(getOrgUsercode(request,cookieMap));//一维控制 一个登录用户也是单个用户生效
        // No app code yet: try the domain mapping "TmProoapp-domain" ("app,tenant"), then the
        // domain-and-path app environment mapping, then the tenant's app environment mapping.
        if(StringUtils.isBlank(proappCode)) {
            cacheProappTenantCode = getCacheComTenantCode("TmProoapp-domain", domain,contextPath,oauthEnvCode);
            logger.debug(sys_code+".makeTenant.1", cacheProappTenantCode);
            // 以域名地址接入模式
            if (StringUtils.isNotBlank(cacheProappTenantCode)) {
                cacheProappCode = cacheProappTenantCode.split(",")[0];
                if(StringUtils.isBlank(tenantCode)) {
                    cacheTenantCode = cacheProappTenantCode.split(",")[1];
                    tenantCode=cacheTenantCode;
                }
            } else {
                // 以contextPath地址接入模式
                // 直连地址模式匹配到套件环境，在对应的tenantCode进行匹配，否则取tenantCode对应的第一个
                // 没有tenantEnvCode情况
                cacheProappTenantCode = getCacheComTenantCode("TmProappEnv-domain-code",domain,contextPath,oauthEnvCode);
                logger.debug(sys_code+".test.2", cacheProappTenantCode);
                if (StringUtils.isNotBlank(cacheProappTenantCode)) {
                    cacheProappCode = cacheProappTenantCode.split(",")[0];
                    cacheTenantCode = cacheProappTenantCode.split(",")[1];
                }else if(StringUtils.isNotBlank(tenantCode)){
                    cacheProappTenantCode = getCacheComTenantCode("TmProappEnv-tenant-code",tenantCode,contextPath,oauthEnvCode);
                    if (StringUtils.isNotBlank(cacheProappTenantCode)) {
                        cacheProappCode = cacheProappTenantCode.split(",")[0];
                        cacheTenantCode =  tenantCode;
                    }
                }
            }
            // A tenant must come from somewhere, and a cached tenant must equal any tenant the
            // request already carried. Example: request T1 with cache T2 gives the first mismatch
            // message.
            if (StringUtils.isBlank(cacheTenantCode)&&StringUtils.isBlank(tenantCode)) {
            	logger.error(sys_code+".cacheProappTenantCode0", "异常访问:"+domain+"="+tenantCode+"-"+cacheTenantCode+"-"+contextPath+"-"+proappCode+"-"+oauthEnvCode);
                interBean.setMsg("异常访问");
            } else if (StringUtils.isNotBlank(cacheTenantCode)&&StringUtils.isNotBlank(tenantCode)&&!tenantCode.equals(cacheTenantCode)) {
            	logger.error(sys_code+".cacheProappTenantCode1", "异常访问1:"+domain+"="+tenantCode+"-"+cacheTenantCode+"-"+contextPath+"-"+proappCode+"-"+oauthEnvCode);
                interBean.setMsg("异常访问1");
            } else {
                interBean.setTenantCode(StringUtils.isBlank(cacheTenantCode)?tenantCode:cacheTenantCode);
                interBean.setProappCode(cacheProappCode);
            }
        } else if(StringUtils.isBlank(tginfoCode)){//接管组为空的情况
            cacheProappTenantCode = getCacheComTenantCode("TmProappEnv-domain-code",domain,contextPath,oauthEnvCode);
            logger.debug(sys_code+".test.3", cacheProappTenantCode);
            if(StringUtils.isNotBlank(cacheProappTenantCode)){
                cacheProappCode = cacheProappTenantCode.split(",")[0];
                cacheTenantCode = cacheProappTenantCode.split(",")[1];
                if (StringUtils.isBlank(cacheProappCode)) {
                	logger.error(sys_code+".cacheProappCode", "异常访问2:["+proappCode+"##"+cacheProappCode+"] "+tenantCode+"-"+contextPath+"-"+oauthEnvCode);
                    interBean.setMsg("异常访问2");
                }else if (!cacheProappCode.equals(proappCode)) {
                	logger.error(sys_code+".cacheProappTenantCode2", "异常访问2:["+proappCode+"##"+cacheProappCode+"] "+tenantCode+"-"+contextPath+"-"+oauthEnvCode);
                    interBean.setMsg("异常访问2");
                }else if (StringUtils.isBlank(cacheTenantCode)&&StringUtils.isBlank(tenantCode)) {
                	logger.error(sys_code+".cacheProappTenantCode3", "异常访问3:"+domain+"="+tenantCode+"-"+cacheTenantCode+"-"+contextPath+"-"+proappCode+"-"+oauthEnvCode);
                    interBean.setMsg("异常访问3");
                }else if (StringUtils.isNotBlank(cacheTenantCode)&&StringUtils.isNotBlank(tenantCode)&&!tenantCode.equals(cacheTenantCode)) {
                	logger.error(sys_code+".cacheProappTenantCode4", "异常访问4:"+domain+"="+tenantCode+"-"+cacheTenantCode+"-"+contextPath+"-"+proappCode+"-"+oauthEnvCode);
                    interBean.setMsg("异常访问4");
                } else {
                    interBean.setTenantCode(StringUtils.isBlank(cacheTenantCode)?tenantCode:cacheTenantCode);
                    interBean.setProappCode(cacheProappCode);
                }

            }else{
            	logger.error(sys_code+".cacheProappTenantCode5", "异常访问5:"+domain+"="+tenantCode+"-"+cacheTenantCode+"-"+contextPath+"-"+proappCode+"-"+oauthEnvCode);
                interBean.setMsg("异常访问5");
            }
        }
        else {
            interBean.setTenantCode(tenantCode);
            interBean.setProappCode(proappCode);
        }

        // Member, channel and app environment codes come from the "TmProappEnv-domain-code" value
        // "app,tenant,member,channel,env", e.g. "P1,T1,M1,C1,E1"; that key is read here only when
        // no earlier step filled cacheProappTenantCode.
        if(StringUtils.isBlank(cacheProappTenantCode)) {
            cacheProappTenantCode = getCacheComTenantCode("TmProappEnv-domain-code",domain,contextPath,oauthEnvCode);
        }

        logger.debug(sys_code+".set渠道信息.", cacheProappTenantCode);
        if(StringUtils.isNotBlank(cacheProappTenantCode)) {
        	// A value with fewer than five fields throws on indexing; the error is logged and
        	// fields set before it stay. Example: "P1,T1,M1" sets the member only.
        	try {
                interBean.setMemberCode(cacheProappTenantCode.split(",")[2]);
                interBean.setChannelCode(cacheProappTenantCode.split(",")[3]);
                interBean.setProappEnvCode(cacheProappTenantCode.split(",")[4]);
			} catch (Exception e) {
				logger.error(sys_code+".cacheProappTenantCode6", cacheProappTenantCode+"=="+domain+"="+tenantCode+"-"+cacheTenantCode+"-"+contextPath+"-"+proappCode+"-"+oauthEnvCode);
				
			}
        }
    }

    /**
     * 检查拦截对象
     * @param request
     * @return
     */
    protected    InterBean mackeInterBean(HttpServletRequest request) {
        // Returns null when the request cannot be placed, or a bean with msg set when codes
        // conflict; filterPer rejects both.
        if(null==request){
        	logger.error(sys_code+".mackeInterBean.request", "request is null");
            return  null;
        }
        Map<String, String> cookieMap=getSaaSCookies(request);
        String tenantCode=getTenantCode(request,cookieMap);
        String proappCode=getProappCode(request,cookieMap);
        // An app code without a tenant code is refused.
        if(StringUtils.isBlank(tenantCode)&& StringUtils.isNotBlank(proappCode)){
        	logger.error(sys_code+".mackeInterBean.tenantCode", "tenantCode is null");
            return null;
        }
        String domain=getDomain(request);
        if(StringUtils.isBlank(domain)){
        	logger.error(sys_code+".mackeInterBean.domain", "domain is null");
        	return null;
        }
        String contextPath=getContextPath(request);
        // All slashes are removed, so "/shop" becomes "shop" for the cache keys.
        if(null!=contextPath&&contextPath.indexOf("/")>=0){
            contextPath=contextPath.replace("/","");
        }
     InterBean interBean=  makeEnvInfo(request);
        
        if(null==interBean){
        	logger.error(sys_code+".mackeInterBean.getEnvInfo", "interBean is null");
            return  null;
        }
        // These request or cookie values are starting points that makeTenant may override.
        interBean.setTenantCode(tenantCode);
        interBean.setProappCode(proappCode);
        interBean.setTginfoCode(getTginfoCode(request,cookieMap));
        try {
			makeTenant(domain, contextPath, interBean.getOauthEnvCode(), interBean,request,cookieMap);
	        // The parent environment is tried only when the primary one left a message.
	        if(StringUtils.isNotBlank(interBean.getMsg())&&StringUtils.isNotBlank(interBean.getOauthParentEnvCode())){
	            makeTenant(domain, contextPath, interBean.getOauthParentEnvCode(), interBean,request,cookieMap);
	        }
		} catch (Exception e) {
			logger.error(sys_code+".mackeInterBean.makeTenant",e);
		}
        
       if(StringUtils.isNotBlank(interBean.getMsg())){
    	   return interBean;
       }
        // Order matters: the group needs app and tenant, makeToken reads the token by that group,
        // and third-party login runs only when no token was found.
        makeGroup(interBean);
        makeToken(interBean,request,cookieMap);
        thirdAuthlogin(interBean,request,interBean.getOauthEnvLoginconf());
        interBean.setUrl(getUrl(request));
        interBean.setRedurl(getRedurl(request,interBean.getUrl()));
        return interBean;
    }
    public void thirdAuthlogin(InterBean interBean, HttpServletRequest request,  String oauthEnvLoginconf){
        // Obtains a token through the environment's third-party login handler; skipped when there
        // is no handler setting or a token already exists.
        if(null==interBean||null==request||StringUtils.isBlank(oauthEnvLoginconf)){
            return  ;
        }
        if(StringUtils.isNotBlank(interBean.getToken())){
            return;
        }
           String token= getTokenByThirdCode(request, oauthEnvLoginconf, interBean.getTenantCode());
           interBean.setToken(token);
    }
    protected void makeToken(InterBean interBean,HttpServletRequest request,Map<String, String> cookieMap){
    	// Token, host name and IP are set only when a group exists; without one no token is read
    	// here, and only third-party login can still supply one.
    	if(null==interBean){
    		return;
    	}
    	if(StringUtils.isBlank(interBean.getGroup())){
    		return;
    	}
        interBean.setToken(BaseInterUtil.getToKen(request, interBean.getGroup(),cookieMap));
        interBean.setHostname(request.getRemoteHost());
        interBean.setIp(getIpAddress(request));
    }
    public  String getIpAddress(HttpServletRequest request) {
       return BaseInterUtil.getIpAddress(request);
    }
    /**
     * Shows that splitting a comma list and taking index 0 yields its first address.
     */
    public static void main(String[] args) {
        String ip="203.0.113.183,127.0.0.1";
        System.out.println(ip.split(",")[0]);
    }
    protected  void makeGroup(InterBean interBean){
    	// The token group needs both app and tenant codes; the tginfo code may be blank.
    	if(null==interBean){
    		return;
    	}
    	if(StringUtils.isBlank(interBean.getProappCode())){
    		return;
    	}
    	if(StringUtils.isBlank(interBean.getTenantCode())){
    		return;
    	}
        interBean.setGroup(BaseInterUtil.getTokenGroup(interBean.getProappCode(),interBean.getTenantCode(),interBean.getTginfoCode()));

    }



    /**
     * 三方登陆获取用户的token
     * @param request
     * @param oauthEnvLoginconf
     * @param tenantCode
     * @return
     */
    protected String getTokenByThirdCode(HttpServletRequest request, String oauthEnvLoginconf, String tenantCode) {
       // Chains handler lookup, authorization code from the request, user info from the provider,
       // then local registration and login; any empty step returns null.
       if(null==request||StringUtils.isBlank(tenantCode)){
           return null;
       }
        ThirdpartauthServer thirdpartauthServer=getThirdAuthServer(oauthEnvLoginconf);
        if(null==thirdpartauthServer){
            return  null;
        }
       String thirdCode= thirdpartauthServer.getauthcode(request);
       if(StringUtils.isBlank(thirdCode)){
           return  null;
       }
        UserSession user=  thirdpartauthServer.getUserinfo( tenantCode,  thirdCode);
        if(user==null){
            return null;
        }
        return userProcessing(user);
    }

    private ThirdpartauthServer getThirdAuthServer(String classpathName){
        // Returns the cached handler for the class name, creating and caching it on first use; a
        // class that cannot be loaded or cast is logged, returns null and is tried again on the
        // next call.
        if(StringUtils.isBlank(classpathName)){
            return  null;
        }
        ThirdpartauthServer thirdpartauthServer=(ThirdpartauthServer)thirdAuthLoginMap.get(classpathName);
        if(null==thirdpartauthServer){
            try {
                Class<?> clazz =Class.forName(classpathName);
                thirdpartauthServer =  (ThirdpartauthServer)clazz.newInstance();
                if(null!=thirdpartauthServer){
                    thirdAuthLoginMap.put(classpathName,thirdpartauthServer);
                }else{
                	logger.debug(sys_code+".getThirdAuthServer.thirdpartauthServer", "thirdpartauthServer is null");
                }
            }catch (Exception e){
            	logger.error(sys_code+".getThirdAuthServer.classpathName", classpathName+" is ex",e);
            }

        }
        return thirdpartauthServer;
    }

    /**
     * 用户拉取用户中心用户信息，并生成用户mapValue返回
     * @param user
     * @return
     */
    private String userProcessing(UserSession user){
        // Registers the third-party user locally and logs in, returning the "tokenkey" field of
        // the JSON login result, or null when parsing gives no map.
        if(null==user){
            return  null;
        }
        String username=authService.registWeChart(user);
        String rs="";

        // A blank name from registration falls back to the name on the provider's session.
        if(StringUtils.isBlank(username)){
            rs=authService.loginWeChart(user.getUserName(),  user.getTenantCode());
        }else{
            rs=authService.loginWeChart(username,  user.getTenantCode());
        }
        Map<String,String> map= JsonUtil.buildNonNullBinder().getJsonToMap(rs,String.class,String.class);
        if(null==map){
            return null;
        }
        return map.get("tokenkey");
    }



    protected   String getCacheComTenantCode(String key, String domain, String contextPath, String oauthEnvCode) {
         // Cache values read through this wrapper are comma-joined codes, which makeTenant splits
         // by position.
         return  BaseInterUtil.getCacheComTenantCode(key,domain,contextPath,oauthEnvCode);
    }

    protected   String getTenantCode( HttpServletRequest request ,Map<String, String> cookieMap ) {
    	return BaseInterUtil.getTenantCode( request ,cookieMap);
    }
    protected   String getTenantCode( HttpServletRequest request  ) {
        return BaseInterUtil.getTenantCode( request);
    }

    protected   String getProappCode(HttpServletRequest request ,Map<String, String> cookieMap) {
       return BaseInterUtil.getProappCode( request ,cookieMap);
    }
    protected   String getOrgUsercode(HttpServletRequest request ,Map<String, String> cookieMap) {
        return BaseInterUtil.getOrgUsercode( request ,cookieMap);
    }
    protected   String getProappCode(HttpServletRequest request ) {
        return BaseInterUtil.getProappCode( request);
    }


    protected   String getTginfoCode(HttpServletRequest request ,Map<String, String> cookieMap) {
        return BaseInterUtil.getTginfoCode( request ,cookieMap);
    }
    protected   String getTginfoCode(HttpServletRequest request ) {
        return BaseInterUtil.getTginfoCode( request);
    }

    /**
     * 获取cookie 的key封装
     * @param request
     */
    protected Map<String, String> getSaaSCookies(HttpServletRequest request) {
       return  BaseInterUtil.getSaaSCookies( request);
    }


    protected   String getContextPath(HttpServletRequest request) {
        if(null==request){
            return  null;

        }
        return request.getContextPath();

    }

    /**
     * Delegates domain resolution to BaseInterUtil; the single-argument form passes null for the
     * cookie map, as filterAuthBean's call also does.
     */
    protected   String getDomain(HttpServletRequest request, Map<String, String> cookieMap) {
    	 if(null==request){
             return  null;

         }
    	 return BaseInterUtil.getRelDoamin( request, cookieMap);
    
    }
    protected String getDomain(HttpServletRequest request) {
        if(null==request){
            return  null;
        }
        return BaseInterUtil.getRelDoamin( request, null);
    }

    protected List<String> getEnvInfo(HttpServletRequest request) {
        // Finds every cached OAuth environment whose match strings occur in the agent header,
        // returning "code|loginconf" entries in cache order.
        if(null==request){
            return  null;
        }
        // Header precedence is AGENT1, then AGENT, then USERAGENT1; if all are blank the result is
        // null.
        String userAgent=request.getHeader(BaseInterUtil.AGENT1);
             if(StringUtils.isBlank(userAgent)){
                 userAgent= request.getHeader(BaseInterUtil.AGENT);
             }
        if(StringUtils.isBlank(userAgent)){
            userAgent= request.getHeader(BaseInterUtil.USERAGENT1);
            if(StringUtils.isBlank(userAgent)){
                return  null;
            }
        }
        List<OsOAuthEnv> osOAuthEnvList= SupDisUtil.getListJson("OsOAuthEnv-oauthEnvMat",OsOAuthEnv.class);
        if(ListUtil.isEmpty(osOAuthEnvList)){
        	logger.error(sys_code+".getEnvInfo.osOAuthEnvList", userAgent);
            return null;
        }

    
        String[] keys=null;
        List<String> envList=new ArrayList<>();
        for(OsOAuthEnv osOAuthEnv:osOAuthEnvList){
            if(null==osOAuthEnv||StringUtils.isBlank(osOAuthEnv.getOauthEnvMat())){
                continue;
            }
            // Match strings are comma-separated and tested as substrings. Example: "abc,xyz"
            // matches an agent containing "xyz"; the break adds each environment at most once.
            keys=osOAuthEnv.getOauthEnvMat().split(",");
            for (String str:keys){
                if(userAgent.contains(str)){
                    // A null login setting would concatenate as "null", so it is normalized to ""
                    // first.
                    if(StringUtils.isBlank(osOAuthEnv.getOauthEnvLoginconf())){
                        osOAuthEnv.setOauthEnvLoginconf("");
                    }
                    envList.add(osOAuthEnv.getOauthEnvCode()+"|"+osOAuthEnv.getOauthEnvLoginconf());
                    break;
                }
            }

        }
        // No match is logged but returned as an empty list, which makeEnvInfo treats as failure.
        if(ListUtil.isEmpty(envList)) {
        	logger.error(sys_code+".getEnvInfo.envList", "envList is null:" + userAgent);
        }
        return envList;
    }
    
}
