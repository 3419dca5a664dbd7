/*
 * Stand-in for XYL's gateway, for trying this service on one machine. It is not XYL's code: it registers a user
 * as this service's XYLService expects, and pushes order data as its DecodeAndVerifyFilter expects.
 * Its keys and ports come from src/main/resources/application.properties. Run it from the project root:
 *   java -cp "target/classes:$(cat target/cp.txt)" stubs/XylGateway.java stubs/order-data.json
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.prirefen.backend.utils.EncryptUtils;
import com.prirefen.credit.xyltobacco.util.AesUtil;
import com.prirefen.credit.xyltobacco.util.XYLMd5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.TreeMap;

public class XylGateway {

    private static final String AUTH_PAGE = "/auth";

    private static Properties props = new Properties();

    private static String orderData;

    public static void main(String[] args) throws IOException {
        try (Reader in = Files.newBufferedReader(Path.of("src/main/resources/application.properties"))) {
            props.load(in);
        }
        orderData = Files.readString(Path.of(args[0]));
        URI gateway = URI.create(props.getProperty("xyl.url"));
        HttpServer server = HttpServer.create(new InetSocketAddress(gateway.getPort()), 0);
        server.createContext(gateway.getPath(), exchange -> handle(exchange, () -> register(exchange, gateway)));
        server.createContext(AUTH_PAGE, exchange -> handle(exchange, () -> authorise(exchange)));
        server.start();
        System.out.println("XYL gateway stand-in at " + gateway);
    }

    /**
     * 校验表单签名，成功时返回授权页地址，失败时返回JSON错误
     */
    private static String register(HttpExchange exchange, URI gateway) throws IOException {
        TreeMap<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String sign = form.remove("sign");
        if (!XYLMd5.sign(form, props.getProperty("xyl.md5.key")).equals(sign)) {
            return "{\"code\":\"1001\",\"msg\":\"签名错误\"}";
        }
        JSONObject bizContent = JSON.parseObject(form.get("bizContent"));
        return "http://" + gateway.getHost() + ":" + gateway.getPort() + AUTH_PAGE
                + "?otherId=" + URLEncoder.encode(bizContent.getString("otherId"), StandardCharsets.UTF_8)
                + "&backUrl=" + URLEncoder.encode(bizContent.getString("backUrl"), StandardCharsets.UTF_8);
    }

    /**
     * 授权完成：推送加密签名的订单数据，再带着结果跳回backUrl
     */
    private static String authorise(HttpExchange exchange) throws Exception {
        TreeMap<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        JSONObject json = JSON.parseObject(orderData);
        json.put("otherId", query.get("otherId"));
        String sorted = JSON.toJSONString(json, SerializerFeature.MapSortField);
        String aesKey = props.getProperty("xyl.aes-key");
        HttpRequest push = HttpRequest.newBuilder(
                        URI.create("http://localhost:" + props.getProperty("server.port") + "/api/xyl_tobacco/orderData"))
                .header("Content-Type", "application/json")
                .header("signature", EncryptUtils.md5(sorted + aesKey))
                .POST(HttpRequest.BodyPublishers.ofString(AesUtil.base64StrEncode(aesKey, sorted)))
                .build();
        String answer = HttpClient.newHttpClient().send(push, HttpResponse.BodyHandlers.ofString()).body();
        System.out.println("order data pushed, service answered " + answer);
        int result = JSON.parseObject(answer).getIntValue("code") == 0 ? 1 : 0;
        exchange.getResponseHeaders().add("Location", query.get("backUrl") + "&result=" + result);
        exchange.sendResponseHeaders(302, -1);
        return null;
    }

    private static TreeMap<String, String> parse(String encoded) {
        TreeMap<String, String> fields = new TreeMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private interface Page {
        String answer() throws Exception;
    }

    /**
     * 返回页面给出的纯文本，出错时返回500
     */
    private static void handle(HttpExchange exchange, Page page) throws IOException {
        try {
            String body = page.answer();
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }
}
