/*
 * Base for the HTTP flow tests. One HttpClient per test instance, with its own cookie manager,
 * plays the browser, so a login POST's session cookie goes along with the later authorize and
 * token calls. get and post send form-encoded parameters to the random port that Spring injects,
 * and authorize turns a logged-in session into an authorization code by reading the redirect. The
 * RSA helpers decrypt a token with a client's private key, or encrypt one with it.
 */
package com.zenronix.framework.sso;

import com.zenronix.core.util.json.JSON;

import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.StringJoiner;

import javax.crypto.Cipher;

import org.springframework.boot.web.server.LocalServerPort;

/**
 * A browser-like client (keeps cookies, does not follow redirects) and the client side of the
 * token's RSA: what a client system does with its private key.
 */
abstract class FlowSupport {

    @LocalServerPort
    int port;

    final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    HttpResponse<String> get(String path, String... params) throws Exception {
        // The parameters always go in the query string; with none, the URL ends in a bare "?".
        return send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path + "?" + form(params))).GET());
    }

    HttpResponse<String> post(String path, String... params) throws Exception {
        return send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form(params))));
    }

    private HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return browser.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    static String form(String... params) {
        StringJoiner joiner = new StringJoiner("&");
        // Parameters come as name/value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException. Only the values are encoded, so the names must already
        // be URL-safe.
        for (int i = 0; i < params.length; i += 2) {
            joiner.add(params[i] + "=" + URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        return joiner.toString();
    }

    static Map<String, Object> json(HttpResponse<String> response) {
        return JSON.parse(response.body(), Map.class);
    }

    /** Once logged in: asks for a code and takes it from the redirect. */
    String authorize(String clientId, String redirectUri) throws Exception {
        HttpResponse<String> response = get("/oauth/authorize", "response_type", "code", "client_id", clientId,
                "redirect_uri", redirectUri, "state", "s1");
        // This throws NoSuchElementException when the server answers without a redirect, for
        // instance with the login page when the session is not logged in.
        String location = response.headers().firstValue("Location").orElseThrow();
        return location.replaceAll(".*[?&]code=([^&]*).*", "$1");
    }

    static String decryptByPrivateKey(String base64Data, String base64Key) throws Exception {
        return new String(rsa(Cipher.DECRYPT_MODE, privateKey(base64Key), Base64.getDecoder().decode(base64Data), 0), StandardCharsets.UTF_8);
    }

    static String encryptByPrivateKey(String data, String base64Key) throws Exception {
        return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, privateKey(base64Key), data.getBytes(StandardCharsets.UTF_8), 11));
    }

    private static Key privateKey(String base64Key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64Key)));
    }

    private static byte[] rsa(int mode, Key key, byte[] data, int padding) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        // PKCS#1 v1.5 padding takes 11 bytes of each block when encrypting, while decryption
        // consumes whole blocks. With a 2048-bit key, ciphertext is read in 256-byte blocks, and
        // plaintext is cut into 245-byte chunks, each becoming one 256-byte block.
        int block = ((RSAKey) key).getModulus().bitLength() / 8 - padding;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.writeBytes(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }
}
