/*
 * Each response is the file at the request's path under stubs/content-server/www and carries the
 * given code as CDN-RequestCountryCode; any failure to read it gives a 404. The system properties
 * are set before start() returns, so repositories created after it use this server.
 */
package repository;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import api.ApiServices;
import app.remote.VideoRemoteRepository;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Serves the content stand-in's files (stubs/content-server/www) and points the base-URL setting at them, and
 * the token-key setting at the key that the stand-in's download tokens were made with.
 */
public final class ContentServer {
    public static MockWebServer start(String countryCode) throws IOException {
        MockWebServer server = new MockWebServer();
        // MockWebServer.url() starts the server, so base holds its real port before any request is
        // served.
        String base = server.url("/").toString();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                File file = new File("stubs/content-server/www" + request.getRequestUrl().encodedPath());
                try {
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    if (file.getName().endsWith(".json")) {
                        bytes = new String(bytes, StandardCharsets.UTF_8).replace("http://localhost:8000/", base).getBytes(StandardCharsets.UTF_8);
                    }
                    return new MockResponse().setHeader("CDN-RequestCountryCode", countryCode).setBody(new Buffer().write(bytes));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        // These properties are JVM-wide. They stay set after the server is shut down.
        System.setProperty(ApiServices.BASE_URL_PROPERTY, base);
        System.setProperty(VideoRemoteRepository.TOKEN_KEY_PROPERTY, "YOUR_32_BYTE_ENCRYPTION_KEY_HERE");
        return server;
    }
}
