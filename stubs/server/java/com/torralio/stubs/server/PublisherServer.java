/*
 * Stand-in for the publisher's content server (setup, time line, resource zips, cover and HQ images)
 * and for its sign-in service (login and user sync): a small HTTP/1.1 server on 127.0.0.1, port 80
 * (http) and 443 (https, certificate stubs/server/keystore.p12), serving stubs/server/content and the
 * accounts of stubs/server/accounts.properties. The run maps the publisher's host names to loopback
 * (stubs/hosts). Plain sockets rather than com.sun.net.httpserver, whose header names come out as
 * "Set-cookie" while the app looks for "Set-Cookie" exactly.
 */
package com.torralio.stubs.server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;

/**
 * Serves, under {@link #CONTENT_PATH}, the files of the content folder (setup, time line, images),
 * and a folder of it zipped when a ".zip" is asked for (the resource of an event); every content
 * answer carries {@link #LAST_MODIFIED} and is a 304 to an If-Modified-Since not before it. Signs in
 * with POST /ws/1/auth/login/ (credentials in the form body) and answers the signed-in user at
 * GET /ws/1/auth/user/. Each request is logged on one line; each connection serves one request.
 */
public final class PublisherServer {

    private static final String DIR = "stubs/server";

    /** Path of the content folder on the publisher's host: setup and time line JSON, images, zips. */
    private static final String CONTENT_PATH = "/medias/mobile/data/archives/";

    private static final String LOGIN_PATH = "/ws/1/auth/login/";

    private static final String USER_PATH = "/ws/1/auth/user/";

    /** Fixed date of every content file (file times are not kept by git). */
    private static final String LAST_MODIFIED = "Tue, 01 Dec 2015 08:00:00 GMT";

    /**
     * The hosts the app sends the session cookie to (login, user sync, resources): the app keeps
     * only a cookie's name, value and domain, and its client then sends it to that exact host.
     */
    private static final String[] SESSION_HOSTS = {
            "mobiles.publisher.example", "mobiles.news.example", "www.publisher.example"};

    private static final String SESSION_COOKIE = "session";

    private static final String PASSWORD = "changeit";

    /** Session token to login. */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

    /** Login to "password user-JSON", from accounts.properties. */
    private static final Properties ACCOUNTS = new Properties();

    private static ServerSocket[] sServerSockets;

    private static ExecutorService sExecutor;

    private PublisherServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
    }

    /**
     * Starts on ports 80 and 443; does nothing when already started.
     */
    public static void start() throws Exception {
        start(80, 443);
    }

    public static synchronized void start(int httpPort, int httpsPort) throws Exception {
        if (sServerSockets != null) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(new File(DIR, "accounts.properties").toPath())) {
            ACCOUNTS.load(reader);
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream is = new FileInputStream(new File(DIR, "keystore.p12"))) {
            keyStore.load(is, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

        // The address that the run's hosts file gives the publisher's names (127.0.0.1 in stubs/hosts).
        InetAddress loopback = InetAddress.getByName("www.publisher.example");
        final ExecutorService executor = Executors.newCachedThreadPool();
        sServerSockets = new ServerSocket[] {
                new ServerSocket(httpPort, 50, loopback),
                sslContext.getServerSocketFactory().createServerSocket(httpsPort, 50, loopback)};
        for (final ServerSocket serverSocket : sServerSockets) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            final Socket socket = serverSocket.accept();
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    serve(socket);
                                }
                            });
                        }
                    } catch (IOException e) {
                        // Closed by stop().
                    }
                }
            });
        }
        sExecutor = executor;
        System.out.println("PublisherServer: http " + loopback.getHostAddress() + ":" + httpPort + ", https " + loopback.getHostAddress() + ":" + httpsPort);
    }

    public static synchronized void stop() {
        if (sServerSockets != null) {
            for (ServerSocket serverSocket : sServerSockets) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            sExecutor.shutdownNow();
            sServerSockets = null;
            sExecutor = null;
            SESSIONS.clear();
        }
    }

    /**
     * An answer: status, header lines and body.
     */
    private static final class Response {
        final int status;
        final StringBuilder headers = new StringBuilder();
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body;
            header("Content-Type", contentType);
        }

        Response header(String name, String value) {
            headers.append(name).append(": ").append(value).append("\r\n");
            return this;
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                String[] header = line.split(":", 2);
                String name = header[0].trim();
                String value = header.length > 1 ? header[1].trim() : "";
                headers.put(name, headers.containsKey(name) ? headers.get(name) + "; " + value : value);
            }
            String[] request = requestLine.split(" ");
            String[] target = request[1].split("\\?", 2);
            String path = target[0];
            // A POST's form body: Content-Length bytes, one char each in ISO-8859-1.
            char[] body = new char[Integer.parseInt(headers.getOrDefault("Content-Length", "0"))];
            IOUtils.read(reader, body);

            Response response;
            if (path.equals(LOGIN_PATH)) {
                response = login("POST".equals(request[0]) ? new String(body) : null);
            } else if (path.equals(USER_PATH)) {
                response = user(headers.get("Cookie"));
            } else if (path.startsWith(CONTENT_PATH)) {
                response = content(path.substring(CONTENT_PATH.length()), headers.get("If-Modified-Since"));
            } else {
                response = notFound();
            }

            String reason = response.status == 200 ? "OK" : response.status == 304 ? "Not Modified" : "Not Found";
            StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " " + reason + "\r\n");
            head.append(response.headers);
            if (response.status != 304) {
                head.append("Content-Length: ").append(response.body.length).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            OutputStream os = s.getOutputStream();
            os.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (response.status != 304) {
                os.write(response.body);
            }
            os.flush();
            System.out.println("PublisherServer: " + request[0] + " " + headers.get("Host") + request[1] + " " + response.status);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Form body login=..&password=..&remember=1: {"result":true} with one session cookie per host of
     * {@link #SESSION_HOSTS}, each with that exact host as its Domain, or {"result":false,"error":{...}}.
     */
    private static Response login(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null) {
            for (String param : form.split("&")) {
                String[] pair = param.split("=", 2);
                params.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }
        String login = params.get("login");
        String account = login == null ? null : ACCOUNTS.getProperty(login);
        if (account == null || !account.split(" ", 2)[0].equals(params.get("password"))) {
            return json("{\"result\":false,\"error\":{\"message\":\"Identifiant ou mot de passe incorrect\"}}");
        }
        String token = UUID.randomUUID().toString();
        SESSIONS.put(token, login);
        Response response = json("{\"result\":true}");
        for (String host : SESSION_HOSTS) {
            response.header("Set-Cookie", SESSION_COOKIE + "=" + token + "; Domain=" + host + "; Path=/");
        }
        return response;
    }

    /**
     * {"user":{...}} for the account of a valid session cookie, {"user":null} otherwise.
     */
    private static Response user(String cookies) {
        String login = null;
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && SESSIONS.containsKey(pair[1])) {
                    login = SESSIONS.get(pair[1]);
                }
            }
        }
        return json("{\"user\":" + (login == null ? "null" : ACCOUNTS.getProperty(login).split(" ", 2)[1]) + "}");
    }

    /**
     * The file at that path of the content folder, or for "x.zip" the folder "x" zipped.
     */
    private static Response content(String relativePath, String ifModifiedSince) throws IOException {
        File file = new File(DIR + "/content", relativePath);
        File folder = new File(DIR + "/content", relativePath.replaceFirst("\\.zip$", ""));
        if (!file.isFile() && !(relativePath.endsWith(".zip") && folder.isDirectory())) {
            return notFound();
        }
        Response response;
        if (ifModifiedSince != null && !ZonedDateTime.parse(ifModifiedSince, DateTimeFormatter.RFC_1123_DATE_TIME)
                .isBefore(ZonedDateTime.parse(LAST_MODIFIED, DateTimeFormatter.RFC_1123_DATE_TIME))) {
            response = new Response(304, contentType(relativePath), new byte[0]);
        } else if (file.isFile()) {
            response = new Response(200, contentType(relativePath), Files.readAllBytes(file.toPath()));
        } else {
            response = new Response(200, "application/zip", zip(folder.toPath()));
        }
        return response.header("Last-Modified", LAST_MODIFIED);
    }

    /**
     * The files of the folder, named by their path inside it, as unzipped into the event's folder.
     */
    private static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String contentType(String path) {
        if (path.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (path.endsWith(".png")) {
            return "image/png";
        } else if (path.endsWith(".zip")) {
            return "application/zip";
        }
        return "application/octet-stream";
    }

    private static Response json(String json) {
        return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static Response notFound() {
        return new Response(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }
}
