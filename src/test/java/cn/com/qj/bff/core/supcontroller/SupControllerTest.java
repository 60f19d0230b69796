/*
 * Checks SupController against a live Redis seeded through RedisSeed: the messages checklicense
 * gives for a null request, a missing tenant record and an expired one, and how the channel code
 * and channel record are picked from session, headers and Redis. JUnit builds a new instance, and
 * so a new seed, per test method, and clean deletes the seeded fields after each one.
 */
package cn.com.qj.bff.core.supcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.com.qj.bff.RedisSeed;
import cn.com.qj.bff.interceptor.service.BaseInterUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class SupControllerTest {

    private final SupController controller = new SupController();
    private final RedisSeed seed = new RedisSeed();

    @AfterEach
    void clean() {
        seed.close();
    }

    @Test
    void checklicenseRefusesMissingAndExpiredRecord() {
        assertEquals("request is null", controller.checklicense(null));
        MockHttpServletRequest request = new MockHttpServletRequest();
        assertEquals("data is error", controller.checklicense(request));
        // A tenant end date in 2020 lies in the past, so the same request now gets the expiry
        // message instead of the data error.
        seed.hset("tmtenant-code", "00000000", "{\"tenantEdate\":\"2020-01-01\"}");
        assertEquals("license已过期，系统不可用", controller.checklicense(request));
    }

    @Test
    void channelCodeFromSessionElseRequestAndChannelRecordOfTenant() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader(BaseInterUtil.DelearchannelCode, "c2");
        request.addHeader(BaseInterUtil.TenantCode, "t1");
        assertEquals("c2", controller.getProappChannel(request));
        // Once the session holds saas-channelcode, its c1 is expected over the header value c2.
        request.getSession().setAttribute("saas-channelcode", "c1");
        assertEquals("c1", controller.getProappChannel(request));
        seed.hset("DisChannel-channelCode", "c1-t1", "{\"channelCode\":\"c1\",\"channelName\":\"n1\"}");
        assertEquals("n1", controller.getChannelModel("c1", request).getChannelName());
        // Without the TenantCode header the same channel code is expected to give null; the seeded
        // field is c1-t1.
        assertNull(controller.getChannelModel("c1", new MockHttpServletRequest()));
    }
}
