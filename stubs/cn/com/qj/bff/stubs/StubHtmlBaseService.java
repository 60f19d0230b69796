package cn.com.qj.bff.stubs;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.common.service.HtmlIBaseService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 替身: 后台服务. 每次调用只把 apiCode 和参数写进日志.
 */
public class StubHtmlBaseService implements HtmlIBaseService {

    private static final Logger LOG = LoggerFactory.getLogger(StubHtmlBaseService.class);

    @Override
    public void sendMesReBeanInAsync(PostParamMap<String, Object> paramMap) {
        LOG.info("{} {}", paramMap.getApiCode(), paramMap);
    }
}
