/*
 * Stand-in for the game's global score server, for trying the game on this machine; it is not
 * part of the MIDlet suite. Start it with: java stubs/ScoreServer.java [port]   (default 8642)
 * POST /scores takes three lines, name, country and score, and keeps them in memory.
 * GET /scores answers with the best ten, best first, one per line: score, name, country.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ScoreServer
{
    record Entry(int score, String name, String country) {}

    private static final List<Entry> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/scores", ScoreServer::handle);
        server.start();
        System.out.println("score server on http://localhost:" + port + "/scores");
    }

    private static void handle(HttpExchange exchange) throws IOException
    {
        int status = 200;
        StringBuilder answer = new StringBuilder();
        if (exchange.getRequestMethod().equals("POST"))
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            String name = in.readLine(), country = in.readLine(), score = in.readLine();
            try
            {
                synchronized (scores)
                {
                    scores.add(new Entry(Integer.parseInt(score.trim()), name, country));
                }
            }
            catch (RuntimeException e)
            {
                status = 400;
            }
        }
        else
        {
            synchronized (scores)
            {
                scores.stream().sorted(Comparator.comparingInt(Entry::score).reversed()).limit(10)
                      .forEach(e -> answer.append(e.score()).append(' ').append(e.name()).append(' ').append(e.country()).append('\n'));
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
