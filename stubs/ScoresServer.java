// A stand-in for the game's online scores server (that server is not part of this project).
// It keeps a list of scores in memory, seeded from stubs/scores.txt ("name score" per line), and
// answers any GET under /scores with the list joined by ';' as plain text. It does not decode the
// request the game sends.
//
// Run from the project root:  java stubs/ScoresServer.java [port] [scores file]
// (port 8089 by default: the JAD's Scores-URL points at http://localhost:8089/scores?)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ScoresServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String file = args.length > 1 ? args[1] : "stubs/scores.txt";
        final List<String> scores = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                scores.add(line.trim());
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/scores", (HttpExchange ex) -> {
            byte[] body;
            int status;
            if ("GET".equals(ex.getRequestMethod())) {
                synchronized (scores) {
                    body = String.join(";", scores).getBytes(StandardCharsets.UTF_8);
                }
                status = 200;
            } else {
                body = new byte[0];
                status = 405;
            }
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("scores server on http://localhost:" + port + "/scores");
    }
}
