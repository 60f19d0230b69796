package cn.com.qj.bff.common.service;

import cn.com.qj.bff.common.send.PostParamMap;

/**
 * 后台服务调用
 */
public interface HtmlIBaseService {

    /** 异步调用 paramMap 的 apiCode 对应的服务 */
    void sendMesReBeanInAsync(PostParamMap<String, Object> paramMap);
}
