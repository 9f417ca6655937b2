/*
 * Stand-in for the company's ERP web service (IErpService at /erpapi/erpservice.svc), which can't
 * be had here. A small server doing its work for the app's calls: SOAP 1.1 over the JDK's HTTP
 * server, the data in an in-memory H2 database (MSSQLServer mode, catalog XMKEYDBLY50, schema
 * dbo) built from stubs/erp/schema.sql and data.sql, item pictures from stubs/erp/img.
 * Started by the tests in-process, and by stubs/start.sh on 127.0.0.1.
 */
package erpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ErpServer {
    static final String NS = "http://tempuri.org/";
    static final String ACTION = NS + "IErpService/";
    private final Path home;
    private final ErpOperations operations;
    private HttpServer http;

    /** home: the folder with schema.sql, data.sql and img/ (stubs/erp). */
    public ErpServer(Path home) throws Exception {
        this.home = home;
        this.operations = new ErpOperations(new ErpDatabase(home));
    }

    /** Starts on 127.0.0.1 (port 0: a free one); answers the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/erpapi/erpservice.svc", this::soap);
        http.createContext("/erpapi/AppImg/", this::image);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void soap(HttpExchange exchange) throws IOException {
        String op = "";
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "text/plain", "POST only");
                return;
            }
            byte[] body = readAll(exchange);
            Element call = firstElement(bodyOf(body));
            op = call.getLocalName();
            String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
            if (!action.equals(ACTION + op)) {
                throw new IllegalArgumentException("SOAPAction " + action + " does not name " + op);
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (Element p = firstElement(call); p != null; p = nextElement(p)) {
                params.put(p.getLocalName(), p.getTextContent());
            }
            String result = operations.call(op, params);
            reply(exchange, 200, "text/xml; charset=utf-8", envelope("<" + op + "Response xmlns=\"" + NS + "\"><" + op
                    + "Result>" + escape(result) + "</" + op + "Result></" + op + "Response>"));
        } catch (Exception e) {
            System.err.println("ErpServer " + op + ": " + e);
            reply(exchange, 500, "text/xml; charset=utf-8", envelope("<s:Fault><faultcode>s:Server</faultcode><faultstring>"
                    + escape(String.valueOf(e.getMessage())) + "</faultstring></s:Fault>"));
        }
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/erpapi/AppImg/".length());
        Path file = home.resolve("img").resolve(name).normalize();
        if (name.isEmpty() || !file.startsWith(home.resolve("img")) || !Files.isRegularFile(file)) {
            reply(exchange, 404, "text/plain", "not found");
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file));
    }

    private static Node bodyOf(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml))
                .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
    }

    private static Element firstElement(Node parent) {
        Node child = parent.getFirstChild();
        while (child != null && !(child instanceof Element)) {
            child = child.getNextSibling();
        }
        return (Element) child;
    }

    private static Element nextElement(Node node) {
        Node next = node.getNextSibling();
        while (next != null && !(next instanceof Element)) {
            next = next.getNextSibling();
        }
        return (Element) next;
    }

    private static String envelope(String body) {
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** Runs the server on 127.0.0.1 until the process ends: args = [port] [home]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path home = Paths.get(args.length > 1 ? args[1] : "stubs/erp");
        System.out.println("ERP server replacement on 127.0.0.1:" + new ErpServer(home).start(port));
    }
}
