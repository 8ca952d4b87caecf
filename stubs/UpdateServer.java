// Stand-in for the vendor's version server, for trying Help > Check for Update here: answers the
// path of ThoughtState.versionURL (/download/tht_version.php) on loopback with the version number
// it was started with. Run from the project root:
//   java stubs/UpdateServer.java 8080 41
// and start the program with -Dthought.versionURL=http://127.0.0.1:8080/download/tht_version.php
// A number above the program's version (40) offers the new one; 40 or less says it is up to date.

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {

    static final String PATH = "/download/tht_version.php";

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java stubs/UpdateServer.java PORT VERSION");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        byte[] version = (args[1] + "\n").getBytes(StandardCharsets.US_ASCII);

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The context matches by prefix, so other paths under it get 404 too.
        server.createContext(PATH, exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals(PATH);
            byte[] body = found ? version : "not found\n".getBytes(StandardCharsets.US_ASCII);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Update server: http://127.0.0.1:" + port + PATH + " answers " + args[1]);
    }
}
