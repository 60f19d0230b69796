/*
 * Drives BaseIntercepter inside a full Spring Boot context, partly through MockMvc and partly by
 * calling its methods, private ones through ReflectionTestUtils. Test data lives in Redis, seeded
 * with RedisSeed and deleted after each test, and HtmlIBaseService is a Mockito mock so log sends
 * can be captured and counted. The helpers build a GET /p request on host shop.test with a chosen
 * User-Agent, and an InterBean for tenant t1, proapp app1 and environment pc, which most tests
 * share.
 */
package cn.com.qj.bff.interceptor.service;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.reset;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.com.qj.bff.RedisSeed;
import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.common.service.HtmlIBaseService;
import cn.com.qj.bff.core.auth.AuthBean;
import cn.com.qj.bff.core.auth.PermissonList;
import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.interceptor.bean.AuthThreadLocal;
import cn.com.qj.bff.interceptor.bean.ExtendInterceptor;
import cn.com.qj.bff.interceptor.bean.InterBean;
import cn.com.qj.bff.stubs.StubThirdpartauthServer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class BaseIntercepterTest {

    /**
     * Class name of the third-party login stub; set as the environment's login config or as a
     * session login URL, it makes the tests expect the intercepter to go through
     * StubThirdpartauthServer.
     */
    private static final String THIRD = StubThirdpartauthServer.class.getName();

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private BaseIntercepter intercepter;
    /**
     * Replaces the HtmlIBaseService bean with a mock, so log messages are recorded instead of
     * sent.
     */
    @MockBean
    private HtmlIBaseService htmlIBaseService;

    private final RedisSeed seed = new RedisSeed();

    @AfterEach
    void clean() {
        seed.close();
    }

    /**
     * Servlet path and host are set by hand because MockHttpServletRequest does not derive them
     * from the URI; /p is the path seeded in PermissonList-url and shop.test the host in
     * TmProoapp-domain.
     */
    private MockHttpServletRequest request(String agent) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/p");
        request.setServletPath("/p");
        request.setServerName("shop.test");
        request.setCharacterEncoding("UTF-8");
        request.addHeader("User-Agent", agent);
        return request;
    }

    /**
     * A null token stands for a request with no login.
     */
    private InterBean interBean(String token) {
        InterBean interBean = new InterBean();
        interBean.setTenantCode("t1");
        interBean.setProappCode("app1");
        interBean.setOauthEnvCode("pc");
        interBean.setToken(token);
        return interBean;
    }

    /**
     * Environment pc is expected to match User-Agents containing Chrome or Firefox; the domain
     * field is host--env, and its value gives proapp, tenant, member, channel and env codes in the
     * order mackeInterBean's test reads them back.
     */
    private void seedEnv(String loginconf) {
        seed.set("OsOAuthEnv-oauthEnvMat", "[{\"oauthEnvCode\":\"pc\",\"oauthEnvMat\":\"Chrome,Firefox\",\"oauthEnvLoginconf\":\"" + loginconf + "\"}]");
        seed.hset("TmProoapp-domain", "shop.test--pc", "app1,t1,m1,c1,e1");
    }

    @Test
    void requestGetsLicenceReplyWithCorsHeaders() throws Exception {
        // Without a tenant record the reply is the licence page, a script opening the checklicense
        // message under localhost, plus CORS headers that echo the Origin and expose the token
        // cookie header.
        mockMvc.perform(get("/any").header("Origin", "http://shop.test"))
                .andExpect(header().string("Access-Control-Allow-Origin", "http://shop.test"))
                .andExpect(header().string("Access-Control-Expose-Headers", containsString(BaseInterUtil.CookieToken)))
                .andExpect(content().string(containsString("window.open('http:\\/\\/localhost\\/data is error?redirectURL=")));
        // With an expired tenant record, a request accepting JSON gets an errCode license body
        // instead of the page.
        seed.hset("tmtenant-code", "00000000", "{\"tenantEdate\":\"2020-01-01\"}");
        mockMvc.perform(get("/any").accept(MediaType.APPLICATION_JSON))
                .andExpect(jsonPath("$.errCode").value("license"))
                .andExpect(jsonPath("$.errMsg").value("license已过期，系统不可用"));
    }

    @Test
    void mackeInterBeanResolvesEnvTenantAndTokenAndRefusesUnknown() {
        seedEnv("");
        MockHttpServletRequest request = request("Mozilla Firefox");
        // Cookie name is saas-token- plus the group app1-t1; the token tok is expected from it.
        request.setCookies(new Cookie("saas-token-app1-t1", "tok"));
        InterBean interBean = intercepter.mackeInterBean(request);
        assertEquals("pc", interBean.getOauthEnvCode());
        assertEquals("t1|app1|m1|c1|e1", String.join("|", interBean.getTenantCode(), interBean.getProappCode(),
                interBean.getMemberCode(), interBean.getChannelCode(), interBean.getProappEnvCode()));
        assertEquals("app1-t1", interBean.getGroup());
        assertEquals("tok", interBean.getToken());

        // With a TenantCode header added, the tenant code is still expected to be t1.
        request.addHeader(BaseInterUtil.TenantCode, "t1");
        assertEquals("t1", intercepter.mackeInterBean(request).getTenantCode());

        // A User-Agent matching no environment gives null, while a matching agent on an unknown
        // host gives an InterBean that carries only the 异常访问 message.
        assertNull(intercepter.mackeInterBean(request("curl")));
        request = request("Chrome");
        request.setServerName("other.test");
        assertEquals("异常访问", intercepter.mackeInterBean(request).getMsg());
    }

    /**
     * Runs filterAuthBean on a JSON request, checks that its boolean equals whether the flag is
     * anthFlag_ok, and returns the response body, which is empty when the request passes.
     */
    private String reply(AuthBean authBean, MockHttpServletResponse response) throws Exception {
        MockHttpServletRequest request = request("Chrome");
        request.addHeader("Accept", MediaType.APPLICATION_JSON_VALUE);
        assertEquals(AuthBean.anthFlag_ok == authBean.getFlag(), intercepter.filterAuthBean(request, response, authBean, interBean(null)));
        return response.getContentAsString();
    }

    @Test
    void checkPerAndFilterAuthBeanAnswerEachFlag() throws Exception {
        // Seeds a permission record for /p, a session for token tok in tenant t1, and the login
        // and no-permission URLs for app1 in environment pc under field app1-pc-t1.
        seed.hset("PermissonList-url", "/p", "{}");
        seed.hset("UserSession-token", "tok-t1", "{\"userCode\":\"u1\",\"tenantCode\":\"t1\"}");
        seed.hset("OsOAuthConfig-code", "app1-pc-t1", "{\"oauthConfigUrl\":\"/login\",\"oauthConfigNoperurl\":\"/noper\"}");
        // A permission record plus a session gives flag ok in StubAuthService, so filterAuthBean
        // lets the request through and writes nothing.
        AuthBean authBean = intercepter.checkPer(request("Chrome"), interBean("tok"));
        assertEquals("u1", authBean.getUserSession().getUserCode());
        assertEquals("", reply(authBean, new MockHttpServletResponse()));

        // No token means no session, so the flag is not-logged-in and the reply carries errCode
        // nologin with the configured /login URL.
        authBean = intercepter.checkPer(request("Chrome"), interBean(null));
        assertTrue(reply(authBean, new MockHttpServletResponse()).matches(".*\"errCode\":\"nologin\".*loginurl.*/login.*"));

        // The two arrays pair by index: flag nr expects noresource, while np, na and nb all expect
        // noper, each with its own message.
        String[][] expected = {{"noresource", "资源不存在1"}, {"noper", "没有权限"}, {"noper", "没有认证"}, {"noper", "黑名单"}};
        int[] flags = {AuthBean.anthFlag_nr, AuthBean.anthFlag_np, AuthBean.anthFlag_na, AuthBean.anthFlag_nb};
        for (int i = 0; i < flags.length; i++) {
            authBean.setFlag(flags[i]);
            String reply = reply(authBean, new MockHttpServletResponse());
            assertTrue(reply.contains("\"errCode\":\"" + expected[i][0] + "\",\"errMsg\":\"" + expected[i][1] + "\""), reply);
        }
        // After the loop the flag is still anthFlag_nb, and its reply also names the configured
        // no-permission URL /noper.
        assertTrue(reply(authBean, new MockHttpServletResponse()).contains("/noper"));

        // The session's userMap lists user u2 with its own token tok2, which the InterBean's org
        // user u2 selects.
        seed.hset("UserSession-token", "tok-t1", "{\"userCode\":\"u1\",\"tenantCode\":\"t1\",\"userMap\":{\"u2\":{\"userCode\":\"u2\",\"ticketTokenid\":\"tok2\"}}}");
        InterBean interBean = interBean("tok");
        interBean.setOrgUsercode("u2");
        UserSession userSession = intercepter.checkPer(request("Chrome"), interBean).getUserSession();
        MockHttpServletResponse response = new MockHttpServletResponse();
        // exchangeUser is private, so it is invoked by reflection; the session is expected to
        // change in place and tok2 to be set as the first cookie.
        ReflectionTestUtils.invokeMethod(intercepter, "exchangeUser", userSession, request("Chrome"), response);
        assertEquals("u2", userSession.getUserCode());
        assertEquals("tok2", response.getCookies()[0].getValue());

        // A not-logged-in session whose login URL is a ThirdpartauthServer class name is expected
        // to redirect to that server's URL from getWeChartUrl, with name stub and tenant t1.
        authBean.setFlag(AuthBean.anthFlag_nl);
        authBean.setUserSession(new UserSession());
        authBean.getUserSession().setLoginUrl(THIRD);
        response = new MockHttpServletResponse();
        reply(authBean, response);
        assertTrue(response.getRedirectedUrl().startsWith("http://localhost:8080/thirdlogin?name=stub&tenantCode=t1&redirect_uri="));
    }

    @Test
    void thirdAuthloginGetsTokenUnlessRequestHasOne() {
        // With THIRD as the login config and code wx1, the stub takes the code as user name, so
        // the session stored for the new token must have user name wx1.
        seedEnv(THIRD);
        MockHttpServletRequest request = request("Chrome");
        request.setParameter("code", "wx1");
        // Both hash fields written by the code under test are tracked so clean removes them; the
        // token field can only be tracked once the token is known.
        seed.track("UserSession-userName", "wx1-t1");
        String token = intercepter.mackeInterBean(request).getToken();
        seed.track("UserSession-token", token + "-t1");
        assertEquals("wx1", intercepter.authService.checkOauth(token, "app1", "t1").getUserName());

        // With a token cookie present, the cookie's token is returned instead of a new one.
        request.setCookies(new Cookie("saas-token-app1-t1", "tok"));
        assertEquals("tok", intercepter.mackeInterBean(request).getToken());
    }

    @Test
    @SuppressWarnings("unchecked")
    void operationLogsFollowPermissionListFlags() {
        // With both flags at 1 the test expects two sends to log.log.saveLog, one from LogStart
        // and one from filterEnd.
        PermissonList permissonList = new PermissonList();
        permissonList.setPermissionLogStart(1);
        permissonList.setPermissionLogEnd(1);
        AuthBean authBean = new AuthBean();
        authBean.setPermissonList(permissonList);
        InterBean interBean = interBean(null);
        MockHttpServletRequest request = request("Chrome");
        request.setParameter("q", "1");
        MockHttpServletResponse response = new MockHttpServletResponse();
        intercepter.LogStart(request, response, interBean, authBean);
        // filterEnd gets no AuthBean argument, so the AuthBean and InterBean are stored in
        // AuthThreadLocal for this request first.
        AuthThreadLocal.setAuthBean(request, authBean, interBean);
        intercepter.filterEnd(request, response);

        ArgumentCaptor<PostParamMap<String, Object>> captor = ArgumentCaptor.forClass(PostParamMap.class);
        // The first captured value is the start log, with logType start, tenant, proapp and the
        // q=1 parameter; the last is the end log, with the response.
        verify(htmlIBaseService, times(2)).sendMesReBeanInAsync(captor.capture());
        assertEquals("log.log.saveLog", captor.getValue().getApiCode());
        String start = (String) captor.getAllValues().get(0).get("logLogDomainBean");
        assertTrue(start.matches(".*\"logType\":\"start\",\"tenantCode\":\"t1\",\"proappCode\":\"app1\".*q.*1.*"), start);
        assertTrue(((String) captor.getValue().get("logLogDomainBean")).matches(".*\"logType\":\"end\".*response.*"));

        // reset clears the mock's recorded calls; a null start flag and an end flag of 0 must then
        // send nothing.
        reset(htmlIBaseService);
        permissonList.setPermissionLogStart(null);
        permissonList.setPermissionLogEnd(0);
        intercepter.LogStart(request, response, interBean, authBean);
        intercepter.filterEnd(request, response);
        verifyNoInteractions(htmlIBaseService);
    }

    /**
     * Counts calls in a static field because the intercepter is given only the class name; the
     * counter is never reset, so the assertion of 1 holds only while one call is made in the run.
     */
    public static class CountingInterceptor implements ExtendInterceptor {
        static int calls;

        @Override
        public void customerHandle(HttpServletRequest request, HttpServletResponse response, InterBean interBean, AuthBean authBean) {
            calls++;
        }
    }

    @Test
    void extendInterceptorNamedInPermissionListIsCalled(CapturedOutput output) {
        AuthBean authBean = new AuthBean();
        authBean.setPermissonList(new PermissonList());
        authBean.getPermissonList().setCustomerInterceptor(CountingInterceptor.class.getName());
        intercepter.extendInterceptor(request("Chrome"), new MockHttpServletResponse(), interBean(null), authBean);
        assertEquals(1, CountingInterceptor.calls);

        // An unknown class name must not throw; the test expects only the ClassNotFoundException
        // in the captured output.
        authBean.getPermissonList().setCustomerInterceptor("no.such.Interceptor");
        intercepter.extendInterceptor(request("Chrome"), new MockHttpServletResponse(), interBean(null), authBean);
        assertTrue(output.getAll().contains("ClassNotFoundException: no.such.Interceptor"));
    }

    /**
     * checkquality is private, so it is called by reflection, always for tenant t1.
     */
    private boolean quality(String quality, String proappCode) {
        return ReflectionTestUtils.invokeMethod(intercepter, "checkquality", quality, proappCode, "t1");
    }

    @Test
    void checkqualityUsesTenantListThenPlatformAndBuyByDefault() {
        // An empty proapp code passes; app1 with a null quality fails until listed in field
        // buy-00000000, and vip for app2 fails until listed in field vip-t1.
        assertTrue(quality(null, ""));
        assertFalse(quality(null, "app1"));
        seed.hset("UmQualityProapp-list", "buy-00000000", "[\"app1\"]");
        assertTrue(quality(null, "app1"));
        assertFalse(quality("vip", "app2"));
        seed.hset("UmQualityProapp-list", "vip-t1", "[\"app2\"]");
        assertTrue(quality("vip", "app2"));
    }

    /**
     * Calls private checkTginfo with quality vip, proapp app1 and tenant t1.
     */
    private boolean tginfo(String tginfoCode, UserSession userSession) {
        return ReflectionTestUtils.invokeMethod(intercepter, "checkTginfo", "vip", "app1", tginfoCode, "t1", userSession);
    }

    @Test
    void checkTginfoFollowsCompanyChainToMember() {
        UserSession userSession = new UserSession();
        userSession.setUserPcode("up1");
        // A null session fails; with a session, an empty tginfo code passes, and so does tg1 while
        // no UmQualityProapp-model entry exists.
        assertFalse(tginfo("tg1", null));
        assertTrue(tginfo("", userSession));
        assertTrue(tginfo("tg1", userSession));
        // The model entry for vip-app1-t1 turns the check on; tg1 belongs to member m1, and the
        // user up1 belongs to companies cA and cB.
        seed.hset("UmQualityProapp-model", "vip-app1-t1", "1");
        seed.hset("CmsTginfo-mem", "tg1-t1", "m1");
        seed.hset("OrgEmployee-userinfoCode", "up1-t1", "cA,cB");
        seed.hset("OrgCompany-companyCode", "cB-t1", "m9");
        seed.hset("OrgCompany-companyPcode", "cB-t1", "cP");
        // cA has no record and cB maps to m9, so no match yet; once cB's parent cP maps to m1, the
        // tginfo member, the check passes.
        assertFalse(tginfo("tg1", userSession));
        seed.hset("OrgCompany-companyCode", "cP-t1", "m1");
        assertTrue(tginfo("tg1", userSession));
    }

    @Test
    void putHeaderWritesWhatGettersReadBack() {
        InterBean interBean = interBean(null);
        interBean.setTginfoCode("tg1");
        interBean.setOrgUsercode("u2");
        interBean.setChannelCode("c1");
        MockHttpServletResponse response = new MockHttpServletResponse();
        intercepter.putHeader(request("Chrome"), response, interBean);
        MockHttpServletRequest next = new MockHttpServletRequest();
        response.getHeaderNames().forEach(name -> next.addHeader(name, response.getHeader(name)));
        assertEquals("t1|app1|tg1|u2|c1", String.join("|", BaseInterUtil.getTenantCode(next), BaseInterUtil.getProappCode(next),
                BaseInterUtil.getTginfoCode(next), BaseInterUtil.getOrgUsercode(next, null), BaseInterUtil.getChannelCode(next)));
        assertEquals("pc", response.getHeader(BaseInterUtil.ProappEnv));
    }
}
