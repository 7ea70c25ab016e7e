// Stand-in for the app's backend server (the HTTPS API behind api/ApiUrls.buildUrl), for runs and
// tests on this machine. Plain JDK: com.sun.net.httpserver.HttpsServer on 127.0.0.1 only, a
// self-signed certificate for 127.0.0.1 made with the JDK's keytool where missing, and state kept in
// memory, loaded at start from stubs/server/data.json (see Backend for the endpoints).
//
// Standalone: java -cp <classes> server.StubServer [port] [data file]
// In process:  StubServer server = StubServer.start(0); StubServer.installTrustStore(); server.getPort()
// Settings (system properties): stubserver.port, stubserver.data, stubserver.keystore.
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Serves a canned HTTPS API on the loopback interface. start loads the data file into a Backend,
 * builds TLS from a key store that sslContext creates with keytool on first use, and routes every
 * exchange to handle. handle wraps the exchange in a Request, lets Backend choose a Reply, and
 * writes the status, protocol headers and body. Backend.Failure replies pass through unchanged,
 * and any other runtime error becomes a 400 with a Message field.
 */
public final class StubServer {

    static final String PROTOCOL_VERSION = "1.8";
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();

    private final HttpsServer httpsServer;
    private final Backend backend;

    private StubServer(HttpsServer httpsServer, Backend backend) {
        this.httpsServer = httpsServer;
        this.backend = backend;
    }

    /** Starts the server on 127.0.0.1 with the data file of the setting stubserver.data; port 0 = any free port. */
    public static StubServer start(int port) throws Exception {
        return start(port, dataFile());
    }

    public static StubServer start(int port, File data) throws Exception {
        Backend backend = new Backend(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // Runs first so that the key store and trust store exist on disk; the context it returns
        // is dropped.
        sslContext();
        SSLContext context = new SSLContext(new CurrentProviderContext(), SSLContext.getInstance("TLS").getProvider(), "TLS") { };
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(context));
        StubServer server = new StubServer(httpsServer, backend);
        httpsServer.createContext("/", server::handle);
        httpsServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        httpsServer.start();
        return server;
    }

    public int getPort() {
        return httpsServer.getAddress().getPort();
    }

    /** The value for the app's DomainOverride setting, e.g. "127.0.0.1:8443". */
    public String getDomain() {
        return "127.0.0.1:" + getPort();
    }

    public void stop() {
        httpsServer.stop(0);
    }

    /** Trust store (JKS, password "changeit") holding the server's certificate; made with the key store. */
    public static File trustStorePath() {
        return new File(keyStorePath().getParentFile(), "stub-truststore.jks");
    }

    /** Points this JVM's default trust store at trustStorePath(); call before the app's first HTTPS call. */
    public static void installTrustStore() throws Exception {
        sslContext();
        System.setProperty("javax.net.ssl.trustStore", trustStorePath().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASSWORD));
    }

    static File keyStorePath() {
        return new File(System.getProperty("stubserver.keystore", "target/stubserver/stub-keystore.p12"));
    }

    static File dataFile() {
        return new File(System.getProperty("stubserver.data", "stubs/server/data.json"));
    }

    /**
     * Makes each connection's TLS engine with the TLS provider first in the JVM at that moment:
     * Robolectric puts Conscrypt first (again for each test), possibly after the server started,
     * and the JDK's own server-side TLS then fails its handshakes.
     */
    private static final class CurrentProviderContext extends SSLContextSpi {
        private SSLContext current;

        private synchronized SSLContext current() {
            try {
                String first = SSLContext.getInstance("TLS").getProvider().getName();
                if (current == null || !current.getProvider().getName().equals(first)) {
                    current = sslContext();
                }
                return current;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * init is ignored. Every call is forwarded to a context that sslContext builds from the
         * key store, so key or trust managers passed to init have no effect, unlike a plain
         * SSLContext.
         */
        @Override
        protected void engineInit(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random) {
        }

        @Override
        protected SSLSocketFactory engineGetSocketFactory() {
            return current().getSocketFactory();
        }

        @Override
        protected SSLServerSocketFactory engineGetServerSocketFactory() {
            return current().getServerSocketFactory();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine() {
            return current().createSSLEngine();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine(String host, int port) {
            return current().createSSLEngine(host, port);
        }

        @Override
        protected SSLSessionContext engineGetServerSessionContext() {
            return current().getServerSessionContext();
        }

        @Override
        protected SSLSessionContext engineGetClientSessionContext() {
            return current().getClientSessionContext();
        }

        @Override
        protected SSLParameters engineGetDefaultSSLParameters() {
            return current().getDefaultSSLParameters();
        }

        @Override
        protected SSLParameters engineGetSupportedSSLParameters() {
            return current().getSupportedSSLParameters();
        }
    }

    private static synchronized SSLContext sslContext() throws Exception {
        File keyStoreFile = keyStorePath();
        File trustStoreFile = trustStorePath();
        if (!keyStoreFile.exists()) {
            keyStoreFile.getAbsoluteFile().getParentFile().mkdirs();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stubserver", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", keyStoreFile.getPath(), "-storepass", new String(STORE_PASSWORD),
                    "-keypass", new String(STORE_PASSWORD)).inheritIO().start();
            if (process.waitFor() != 0 || !keyStoreFile.exists()) {
                throw new IOException("keytool failed to make " + keyStoreFile);
            }
            // Deleting the old trust store makes the code below rebuild it from the new
            // certificate. Without this, clients would keep trusting a certificate the server no
            // longer presents.
            trustStoreFile.delete();
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, STORE_PASSWORD);
        }
        if (!trustStoreFile.exists()) {
            Certificate certificate = keyStore.getCertificate("stubserver");
            KeyStore trustStore = KeyStore.getInstance("JKS");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("stubserver", certificate);
            try (OutputStream out = new FileOutputStream(trustStoreFile)) {
                trustStore.store(out, STORE_PASSWORD);
            }
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            reply = backend.dispatch(request);
        } catch (Backend.Failure failure) {
            reply = failure.reply;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(400, error(e.toString()));
        }
        Headers headers = exchange.getResponseHeaders();
        headers.set("X-PMW-Protocol-Version", PROTOCOL_VERSION);
        if (reply.appStatus != 0) {
            headers.set("X-PMW-Application-Status-Code", Integer.toString(reply.appStatus));
        }
        if (reply.contentType != null) {
            headers.set("Content-Type", reply.contentType);
        }
        for (Map.Entry<String, List<String>> header : reply.headers.entrySet()) {
            headers.put(header.getKey(), header.getValue());
        }
        byte[] body = reply.body;
        boolean head = exchange.getRequestMethod().equals("HEAD");
        // A length of -1 tells the server to send no body. A HEAD reply keeps the status and
        // headers but leaves out the bytes.
        exchange.sendResponseHeaders(reply.status, body.length == 0 || head ? -1 : body.length);
        if (body.length > 0 && !head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    static Map<String, Object> error(String message) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("Message", message);
        return map;
    }

    /** One request: method, path, decoded query and body, cookies. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, String> cookies = new LinkedHashMap<>();
        final Headers headers;
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            headers = exchange.getRequestHeaders();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int equals = pair.indexOf('=');
                    String key = decode(equals < 0 ? pair : pair.substring(0, equals));
                    String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
                    // Names are lowercased and repeated names collect in order, so param returns
                    // the first value and params returns all of them, whatever their case.
                    query.computeIfAbsent(key.toLowerCase(), k -> new ArrayList<>()).add(value);
                }
            }
            List<String> cookieHeaders = headers.get("Cookie");
            if (cookieHeaders != null) {
                for (String header : cookieHeaders) {
                    for (String part : header.split(";")) {
                        int equals = part.indexOf('=');
                        if (equals > 0) {
                            cookies.put(part.substring(0, equals).trim(), part.substring(equals + 1).trim());
                        }
                    }
                }
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] chunk = new byte[8192];
                int count;
                while ((count = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, count);
                }
            }
            body = buffer.toByteArray();
        }

        private static String decode(String text) {
            try {
                // '+' is escaped first because URLDecoder turns it into a space; here it stays a
                // literal plus. A malformed percent sequence returns the raw text.
                return java.net.URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
            } catch (Exception e) {
                return text;
            }
        }

        /** Query parameter (case-insensitive name), or null. */
        String param(String name) {
            List<String> values = query.get(name.toLowerCase());
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> params(String name) {
            List<String> values = query.get(name.toLowerCase());
            return values == null ? new ArrayList<>() : values;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        Object json() {
            String text = text().trim();
            // An empty or blank body becomes an empty object instead of a parse error.
            return text.isEmpty() ? new LinkedHashMap<String, Object>() : Json.parse(text);
        }

        String contentType() {
            String value = headers.getFirst("Content-Type");
            return value == null ? "" : value;
        }
    }

    /** One reply: status, app status code (header), content type and exact body bytes. */
    static final class Reply {
        final int status;
        final byte[] body;
        final String contentType;
        int appStatus;
        final Map<String, List<String>> headers = new LinkedHashMap<>();

        Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, Json.write(value).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        static Reply empty(int status) {
            return new Reply(status, new byte[0], null);
        }

        Reply app(int code) {
            appStatus = code;
            return this;
        }

        Reply header(String name, String... values) {
            headers.put(name, new ArrayList<>(Arrays.asList(values)));
            return this;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stubserver.port", "8443"));
        File data = args.length > 1 ? new File(args[1]) : dataFile();
        StubServer server = start(port, data);
        System.out.println("Stub server on https://" + server.getDomain() + " (data " + data + ", trust store "
                + trustStorePath().getAbsolutePath() + ", password changeit)");
    }
}
