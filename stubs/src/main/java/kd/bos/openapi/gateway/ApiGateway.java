// Stand-in of the kd.bos host, not the platform itself: an HTTP gateway on 127.0.0.1 (port from
// -Dport=, 8080 by default) that serves POST /<controller value>/<mapping> for the @ApiController
// classes named as arguments. The JSON body is keyed by the Java parameter names; the answer is the
// method's result as JSON. GET /data/<entity> shows the records of an entity in the store. The
// example data is loaded at start.
package kd.bos.openapi.gateway;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.orm.MemoryStore;

public class ApiGateway {

    private static final ObjectMapper JSON = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);

    public static void main(String[] controllers) throws Exception {
        MemoryStore.load("data/example.json");
        int port = Integer.getInteger("port", 8080);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String name : controllers) {
            Class<?> controller = Class.forName(name);
            String base = controller.getAnnotation(ApiController.class).value();
            for (Method method : controller.getMethods()) {
                ApiPostMapping mapping = method.getAnnotation(ApiPostMapping.class);
                if (mapping != null) {
                    String path = "/" + base + "/" + mapping.value();
                    server.createContext(path, exchange -> handle(exchange, controller, method));
                    System.err.println("POST http://127.0.0.1:" + port + path);
                }
            }
        }
        server.createContext("/data/", exchange ->
                reply(exchange, 200, MemoryStore.records(exchange.getRequestURI().getPath().substring("/data/".length()))));
        server.start();
    }

    @SuppressWarnings("unchecked")
    private static void handle(HttpExchange exchange, Class<?> controller, Method method) throws IOException {
        int status = 200;
        Object answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("POST only");
            }
            Map<String, Object> body = JSON.readValue(exchange.getRequestBody(), Map.class);
            Parameter[] params = method.getParameters();
            Object[] args = new Object[params.length];
            for (int i = 0; i < params.length; i++) {
                args[i] = JSON.convertValue(body.get(params[i].getName()), JSON.constructType(params[i].getParameterizedType()));
            }
            answer = method.invoke(controller.getDeclaredConstructor().newInstance(), args);
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            status = 400;
            answer = Collections.singletonMap("error", String.valueOf(cause));
        }
        reply(exchange, status, answer);
    }

    private static void reply(HttpExchange exchange, int status, Object answer) throws IOException {
        byte[] out = JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }
}
