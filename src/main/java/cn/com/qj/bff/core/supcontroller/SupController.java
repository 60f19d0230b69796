/*
 * Provides shared helpers for controllers: it resolves the requested service, tenant and channel
 * through BaseInterUtil, warns about license expiry using a cached tenant record, and loads a
 * cached channel model keyed by channel and tenant. Channel resolution prefers the session value
 * and falls back to the request.
 */
package cn.com.qj.bff.core.supcontroller;

import cn.com.qj.bff.common.bean.DisChannel;
import cn.com.qj.bff.interceptor.service.BaseInterUtil;

import com.yqbsoft.laser.service.esb.core.cache.dis.DisUtil;
import com.yqbsoft.laser.service.suppercore.cache.dis.SupDisUtil;
import com.yqbsoft.laser.service.suppercore.router.TmTenantReDomain;
import com.yqbsoft.laser.service.suppercore.supper.ObjectService;
import com.yqbsoft.laser.service.tool.util.DateUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 功能描述:
 * controller层基础类
 */

public class SupController extends ObjectService {

    /**
     * 获取请求对应的服务
     */
    protected String getRequestservice(HttpServletRequest request) {
        return BaseInterUtil.getRequestservice(request, BaseInterUtil.getTenantCode(request));
    }

    /**
     * 校验license是否即将到期或已过期
     */
    protected String checklicense(HttpServletRequest request) {
        String str = "";
        if (null == request) {
            return "request is null";
        }
        // The tenant record is read from the cache under a fixed key, so every request checks the
        // same record.
        TmTenantReDomain tm = (TmTenantReDomain) DisUtil.getMapJson("tmtenant-code", "00000000", TmTenantReDomain.class);
        if (null == tm) {
            return "data is error";
        }
        if (null == tm.getTenantEdate()) {
            return "date is error";
        }
        // A day count of 1 to 7 gives a reminder. For example, 3 days left returns the warning
        // text.
        if (0 < DateUtil.getBetweenDays(new Date(), tm.getTenantEdate()) && 7 >= DateUtil.getBetweenDays(new Date(), tm.getTenantEdate())) {
            str = "license快到期提醒,请联系相关人员!";
        }
        // This check runs after the reminder check, so a count of 0 or less overrides it. Any
        // count above 7 returns the empty string.
        if (0 >= DateUtil.getBetweenDays(new Date(), tm.getTenantEdate())) {
            str = "license已过期，系统不可用";
        }
        return str;
    }

    public static void main(String[] args) {
        Date d = DateUtil.getDateToString("2022-09-30", "yyyy-MM-dd");
        System.out.println(DateUtil.getBetweenDays(new Date(), d));
    }

    /**
     * 获取渠道编码
     */
    protected String getProappChannel(HttpServletRequest request) {
        return getChannelCodeByEnv(request);
    }


    protected String getChannelCodeByEnv(HttpServletRequest request) {
        if (null == request) {
            return null;
        }
        HttpSession httpSession = request.getSession();
        if (null == httpSession) {
            return null;
        }
        // String.valueOf turns a missing attribute into the text "null". The check below treats
        // that the same as blank.
        String channelCode = String.valueOf(httpSession.getAttribute("saas-channelcode"));
        if (StringUtils.isBlank(channelCode) || channelCode.equals("null")) {
            channelCode = getChannelCode(request);
        }
        return channelCode;
    }

    protected String getChannelCode(HttpServletRequest request) {
       return BaseInterUtil.getChannelCode(request);
    }

    public String getTenantCode(HttpServletRequest request) {
        return BaseInterUtil.getTenantCode(request);
    }

    protected DisChannel getChannelModel(String channelCode, HttpServletRequest request){
        if(StringUtils.isBlank(channelCode)){
            return null;
        }
        String tenantCode = getTenantCode(request);
        // The cache key joins the channel code and tenant code with a hyphen, for example "c1-t1".
        // A null tenant code becomes "null" in the key.
        return (DisChannel) SupDisUtil.getMapJson("DisChannel-channelCode", channelCode+"-"+tenantCode,DisChannel.class);
    }
}
