/*
 * Stand-in for the sysmanager system (outside code that cannot be had): serves its open API
 * (/open/login, /open/user/{id}, /open/client/{id}, /open/ssoAuth) as ResponseBean-shaped JSON
 * computed from a data file of users, clients and SSO permissions.
 */
package com.zenronix.sysmanager.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Start: {@code SysmanagerStub <port> [data-file]}; without a data file the bundled
 * {@code sysmanager/data.json} is served. Port 0 picks a free port.
 */
public class SysmanagerStub {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final JsonNode data;
    private final HttpServer server;

    private SysmanagerStub(int port, JsonNode data) throws IOException {
        this.data = data;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/open/", this::handle);
    }

    /** Starts on loopback with the bundled data file. */
    public static SysmanagerStub start(int port) throws IOException {
        try (InputStream in = SysmanagerStub.class.getResourceAsStream("/sysmanager/data.json")) {
            return start(port, MAPPER.readTree(in));
        }
    }

    private static SysmanagerStub start(int port, JsonNode data) throws IOException {
        SysmanagerStub stub = new SysmanagerStub(port, data);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
        SysmanagerStub stub = args.length > 1 ? start(port, MAPPER.readTree(Files.readAllBytes(Paths.get(args[1])))) : start(port);
        System.out.println("sysmanager stand-in listening on http://127.0.0.1:" + stub.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Map<String, Object> answer;
        if (path.equals("/open/login")) {
            JsonNode form = MAPPER.readTree(exchange.getRequestBody());
            answer = login(form.path("loginAccount").asText(null), form.path("password").asText(null), form.path("clientCode").asText(null));
        } else if (path.startsWith("/open/user/")) {
            JsonNode user = find("users", "account", path.substring("/open/user/".length()));
            answer = user == null ? failure(2001L, "获取用户信息失败") : success(userData(user));
        } else if (path.startsWith("/open/client/")) {
            JsonNode client = find("clients", "id", path.substring("/open/client/".length()));
            answer = client == null ? failure(1005L, "获取系统信息失败[不存在的系统id]") : success(clientData(client));
        } else if (path.equals("/open/ssoAuth")) {
            answer = success(Map.of("ssoAuth", hasSsoPermission(query.get("sourceClientId"), query.get("targetClientId"))));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = MAPPER.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> login(String account, String password, String clientCode) {
        if (isEmpty(account)) {
            return failure(5006L, "登录账号为空");
        }
        if (isEmpty(password)) {
            return failure(5007L, "登录密码为空");
        }
        if (find("clients", "id", clientCode) == null) {
            return failure(5001L, "系统编码不存在");
        }
        JsonNode user = find("users", "account", account);
        if (user == null) {
            return failure(5003L, "账号不存在");
        }
        if (!password.equals(user.path("password").asText())) {
            return failure(5004L, "密码错误");
        }
        return success(userData(user));
    }

    private boolean hasSsoPermission(String source, String target) {
        for (JsonNode permission : data.path("ssoPermissions")) {
            if (permission.path("source").asText().equals(source) && permission.path("target").asText().equals(target)) {
                return true;
            }
        }
        return false;
    }

    private JsonNode find(String list, String key, String value) {
        for (JsonNode item : data.path(list)) {
            if (item.path(key).asText().equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static Map<String, Object> userData(JsonNode user) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("loginAcct", user.path("account").asText());
        map.put("name", user.path("name").asText(null));
        map.put("mobile", user.path("mobile").asText(null));
        return map;
    }

    private static Map<String, Object> clientData(JsonNode client) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("clientId", client.path("id").asText());
        map.put("name", client.path("name").asText(null));
        map.put("clientSecret", client.path("secret").asText(null));
        map.put("redirectUris", MAPPER.convertValue(client.path("redirectUris"), List.class));
        map.put("accessTokenPublicKey", client.path("publicKey").asText(null));
        map.put("accessTokenPrivateKey", client.path("privateKey").asText(null));
        return map;
    }

    private static Map<String, Object> success(Object data) {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("success", true);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", data);
        answer.put("meta", meta);
        return answer;
    }

    private static Map<String, Object> failure(Long code, String message) {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("code", code);
        meta.put("message", message);
        meta.put("success", false);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", null);
        answer.put("meta", meta);
        return answer;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
