/*
 * Runs the server on a random port under the fake profile. It first checks that a mobile login is
 * judged against the configured code. It then carries the logged-in session through the
 * authorization-code flow to a token whose user is bob. The first configured client supplies the
 * secret and redirect URI, and the token is decrypted with a private key read from the test
 * resources.
 */
package com.zenronix.framework.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenronix.core.util.json.JSON;
import com.zenronix.framework.sso.config.oauth2.client.SimpleClientInfo;
import com.zenronix.framework.sso.config.sysmanger.fake.properties.FakeSysmangerProperties;

import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * Profile fake: users, clients and the mobile code come from application-fake.yml.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("fake")
class FakeProfileMobileLoginTest extends FlowSupport {

    @Autowired
    FakeSysmangerProperties properties;

    @Test
    void mobileLoginWithTheCodeLogsInTheUserOfThatMobile() throws Exception {
        HttpResponse<String> wrong = post("/login/mobile", "mobile", "13800000002", "code", "000000");
        assertEquals(401, wrong.statusCode());
        assertEquals("手机号码与验证码不匹配", ((Map) json(wrong).get("meta")).get("message"));

        assertEquals(200, post("/login/mobile", "mobile", "13800000002", "code", "123456").statusCode());
        SimpleClientInfo demo = properties.getClientInfos().get(0);
        String redirectUri = demo.getRedirectUris().get(0);
        // authorize reuses the cookie session from the successful mobile login; client_id is the
        // literal "demo", so the first configured client must carry that id for its secret and
        // redirect URI to be accepted.
        Map<String, Object> body = json(post("/oauth/token", "grant_type", "authorization_code", "client_id", "demo",
                "client_secret", demo.getClientSecret(), "code", authorize("demo", redirectUri), "redirect_uri", redirectUri));
        // application-fake.yml holds only the public key; the test keeps the private one
        String privateKey = new String(getClass().getResourceAsStream("/demo-access-token-private.key").readAllBytes()).trim();
        Map<String, Object> token = JSON.parse(decryptByPrivateKey((String) body.get("access_token"), privateKey), Map.class);
        // The test passes only if the configured user with mobile 13800000002 has login account
        // bob.
        assertEquals("bob", ((Map) token.get("user")).get("loginAcct"));
    }
}
