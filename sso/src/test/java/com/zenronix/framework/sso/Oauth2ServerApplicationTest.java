/*
 * End-to-end tests of web login and the OAuth2 authorize, token, sso and ssologin endpoints, run
 * against the server on a random port. Before the context starts, a SysmanagerStub is started and
 * the server's sysmanager.request-url is pointed at its port. The tests also ask that object
 * directly for client private keys, and it is stopped after all tests. The token helper logs alice
 * in at app1 and redeems a code, and the sso tests build on the token it returns; RedisTemplate
 * reads what the token endpoint stored.
 */
package com.zenronix.framework.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenronix.core.util.json.JSON;
import com.zenronix.framework.sso.config.oauth2.code.CodeRequestCombineAuthorization;
import com.zenronix.sysmanager.stub.SysmanagerStub;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The flows against the sysmanager stand-in and Redis on loopback.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class Oauth2ServerApplicationTest extends FlowSupport {

    /**
     * These must equal the redirect URIs that the sysmanager side registers for app1 and app2; the
     * sso test expects APP2_URI to be app2's only registered URI.
     */
    static final String APP1_URI = "http://localhost:8081/app1/callback";
    static final String APP2_URI = "http://localhost:8082/app2/callback";

    static SysmanagerStub sysmanager;

    @Autowired
    RedisTemplate<Object, Object> redisTemplate;

    @DynamicPropertySource
    static void sysmanagerUrl(DynamicPropertyRegistry registry) throws Exception {
        sysmanager = SysmanagerStub.start(0);
        // The supplier is called lazily, when the property is read, by which point sysmanager has
        // been assigned.
        registry.add("sysmanager.request-url", () -> "http://127.0.0.1:" + sysmanager.getPort());
    }

    @AfterAll
    static void stopSysmanager() {
        sysmanager.stop();
    }

    @Test
    void authorizeWithoutLoginShowsLoginPageOrTellsWhyNot() throws Exception {
        HttpResponse<String> page = get("/oauth/authorize", "response_type", "code", "client_id", "app1", "redirect_uri", APP1_URI, "state", "s1");
        assertEquals(200, page.statusCode());
        // The login page carries the full authorize URL, with the random port and & escaped as
        // &amp;, as an input value.
        assertTrue(page.body().contains("value=\"http://localhost:" + port + "/oauth/authorize?response_type=code&amp;client_id=app1&amp;"), page.body());
        assertTrue(page.body().contains("name=\"clientId\" value=\"app1\""));

        HttpResponse<String> unknown = get("/oauth/authorize", "response_type", "code", "client_id", "nobody", "redirect_uri", APP1_URI);
        // An unknown client_id surfaces as a 500 with a plain-text body; response_type token, and
        // a redirect URI registered for app2 but not app1, are also refused with text messages.
        assertEquals(500, unknown.statusCode());
        assertEquals("获取系统信息失败[不存在的系统id]", unknown.body());
        assertEquals("仅支持responseType['code']", get("/oauth/authorize", "response_type", "token", "client_id", "app1", "redirect_uri", APP1_URI).body());
        assertTrue(get("/oauth/authorize", "response_type", "code", "client_id", "app1", "redirect_uri", APP2_URI).body().contains("不匹配"));
    }

    @Test
    void webLoginGoesThroughSysmanager() throws Exception {
        HttpResponse<String> wrong = post("/login/web", "loginAcct", "alice", "password", "nope", "clientId", "app1");
        assertEquals(401, wrong.statusCode());
        assertEquals("密码错误", ((Map) json(wrong).get("meta")).get("message"));
        // An empty account gets its own message; the status is not checked here.
        HttpResponse<String> empty = post("/login/web", "loginAcct", "", "password", "x", "clientId", "app1");
        assertEquals("登录账号不能为空", ((Map) json(empty).get("meta")).get("message"));

        HttpResponse<String> ok = post("/login/web", "loginAcct", "alice", "password", "alice123", "clientId", "app1");
        assertEquals(200, ok.statusCode());
        assertEquals(true, ((Map) json(ok).get("meta")).get("success"));
    }

    @Test
    void authorizeWhenLoggedInRedirectsWithCodeAndState() throws Exception {
        post("/login/web", "loginAcct", "alice", "password", "alice123", "clientId", "app1");
        // The state contains a space to show that it comes back URL-encoded as s+1, next to an
        // eight-character code of word characters.
        HttpResponse<String> response = get("/oauth/authorize", "response_type", "code", "client_id", "app1", "redirect_uri", APP1_URI, "state", "s 1");
        assertEquals(302, response.statusCode());
        assertTrue(response.headers().firstValue("Location").get().matches("http://localhost:8081/app1/callback\\?code=\\w{8}&state=s\\+1"));
    }

    @Test
    void codeIsExchangedOnceForAnEncryptedToken() throws Exception {
        Map<String, Object> token = token();
        Map<String, Object> user = (Map) token.get("user");
        assertEquals("alice", user.get("loginAcct"));
        assertTrue(token.get("sessionid") != null);
        // access_token_value from the decrypted token is the suffix of the Redis key under which
        // the server stores a CodeRequestCombineAuthorization for the client.
        String key = "OAuth:access_token:" + token.get("access_token_value");
        assertEquals("app1", ((CodeRequestCombineAuthorization) redisTemplate.opsForValue().get(key)).getClientId());
        long ttl = redisTemplate.getExpire(key);
        // The expiry is 1800 seconds, matching expires_in in token(); the lower bound leaves room
        // for the time between issue and this check.
        assertTrue(ttl > 1700 && ttl <= 1800, "ttl " + ttl);

        post("/login/web", "loginAcct", "alice", "password", "alice123", "clientId", "app1");
        String code = authorize("app1", APP1_URI);
        // A GET to /oauth/token works as well as a POST; the wrong secret used here is app2's.
        Map<String, Object> wrongSecret = json(get("/oauth/token", "grant_type", "authorization_code", "client_id", "app1", "client_secret", "app2-secret", "code", code, "redirect_uri", APP1_URI));
        assertEquals("client_secret不正确", wrongSecret.get("error_description"));
        assertEquals(200, get("/oauth/token", "grant_type", "authorization_code", "client_id", "app1", "client_secret", "app1-secret", "code", code, "redirect_uri", APP1_URI).statusCode());
        // Redeeming the same code a second time fails with invalid_grant, so each code is
        // single-use.
        Map<String, Object> again = json(get("/oauth/token", "grant_type", "authorization_code", "client_id", "app1", "client_secret", "app1-secret", "code", code, "redirect_uri", APP1_URI));
        assertEquals("invalid_grant", again.get("error"));
        assertEquals("Invalid authorization code: " + code, again.get("error_description"));

        post("/login/web", "loginAcct", "alice", "password", "alice123", "clientId", "app1");
        // The code is issued to app1, but it is presented by app2 with app2's own valid secret and
        // redirect URI, and it is refused because the code records app1.
        Map<String, Object> other = json(post("/oauth/token", "grant_type", "authorization_code", "client_id", "app2",
                "client_secret", "app2-secret", "code", authorize("app1", APP1_URI), "redirect_uri", APP2_URI));
        assertEquals("invalid_grant", other.get("error"));
        assertEquals("请求的client_id与code中信息不一致", other.get("error_description"));
    }

    @Test
    void ssoGivesTargetClientACode() throws Exception {
        String accessToken = (String) token().get("access_token_value");
        // Trades app1's access_token_value for a code for app2; the answer names the redirect URI
        // to use and lists the candidates, here app2's single one.
        HttpResponse<String> sso = post("/oauth/sso", "client_id", "app1", "target_client_id", "app2", "access_token", accessToken);
        assertEquals(200, sso.statusCode());
        Map<String, Object> answer = json(sso);
        assertEquals(APP2_URI, answer.get("redirect_uri"));
        assertEquals(List.of(APP2_URI), answer.get("candidate_redirect_uri_list"));
        // The code from /oauth/sso is redeemed at /oauth/token like any other, by app2 with its
        // own secret.
        Map<String, Object> targetToken = json(post("/oauth/token", "grant_type", "authorization_code", "client_id", "app2",
                "client_secret", "app2-secret", "code", (String) answer.get("code"), "redirect_uri", APP2_URI));
        assertTrue(targetToken.containsKey("access_token"), targetToken.toString());

        // These check three failures, each reported in the error field: app1 has no sso right
        // toward app3, a target equal to the source is refused, and an unknown access token gives
        // a 500.
        assertEquals("源系统client_id[app1]无单点到目标系统target_client_id[app3]的权限",
                json(post("/oauth/sso", "client_id", "app1", "target_client_id", "app3", "access_token", accessToken)).get("error"));
        assertEquals("原系统与目标系统相同，无需单点登录",
                json(post("/oauth/sso", "client_id", "app1", "target_client_id", "app1", "access_token", accessToken)).get("error"));
        HttpResponse<String> unknown = post("/oauth/sso", "client_id", "app1", "target_client_id", "app2", "access_token", "unknown");
        assertEquals(500, unknown.statusCode());
        assertEquals("access_token无效或已过期【unknown】", json(unknown).get("error"));
    }

    @Test
    void ssoLoginTakesTheTokenEncryptedByTheSourceClient() throws Exception {
        String tokenJson = JSON.stringify(token());
        // ssologin takes the whole token JSON encrypted with the source client's private key, the
        // reverse of the token endpoint, and verifies it with the public key of the client named
        // in client_id.
        String encrypted = encryptByPrivateKey(tokenJson, privateKey("app1"));
        Map<String, Object> answer = json(post("/oauth/ssologin", "client_id", "app1", "target_client_id", "app2", "access_token", encrypted));
        assertEquals(APP2_URI, answer.get("redirect_uri"));
        assertTrue(answer.get("code") instanceof String);

        // The same ciphertext, claimed as coming from app2, fails verification because it was
        // encrypted with app1's key.
        Map<String, Object> forged = json(post("/oauth/ssologin", "client_id", "app2", "target_client_id", "app1", "access_token", encrypted));
        assertEquals("EXCORP-公钥验证accessToken失败", forged.get("error"));
    }

    /** Logs alice in at app1 and redeems the code; returns the token JSON decrypted by app1's key. */
    private Map<String, Object> token() throws Exception {
        post("/login/web", "loginAcct", "alice", "password", "alice123", "clientId", "app1");
        HttpResponse<String> response = post("/oauth/token", "grant_type", "authorization_code", "client_id", "app1",
                "client_secret", "app1-secret", "code", authorize("app1", APP1_URI), "redirect_uri", APP1_URI);
        Map<String, Object> body = json(response);
        assertEquals(1800, ((Number) body.get("expires_in")).intValue());
        // Decrypting with app1's private key shows that the token endpoint encrypts access_token
        // for the client that asked for it.
        return JSON.parse(decryptByPrivateKey((String) body.get("access_token"), privateKey("app1")), Map.class);
    }

    private String privateKey(String clientId) throws Exception {
        // Fetches the client record from the SysmanagerStub directly, not through the server, and
        // reads data.accessTokenPrivateKey as the Base64 PKCS#8 key that the FlowSupport RSA
        // helpers expect.
        HttpResponse<String> client = browser.send(HttpRequest.newBuilder(
                URI.create("http://127.0.0.1:" + sysmanager.getPort() + "/open/client/" + clientId)).build(), HttpResponse.BodyHandlers.ofString());
        return (String) ((Map) json(client).get("data")).get("accessTokenPrivateKey");
    }
}
