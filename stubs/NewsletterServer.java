// Stand-in for the newsletter service, which can't be had here.
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

/**
 * An HTTP server on 127.0.0.1 (`java stubs/NewsletterServer.java PORT`): a POST whose form
 * field email is not blank joins the list and is answered 200; any other request gets 400.
 */
public class NewsletterServer
{
    /** The addresses subscribed so far. */
    public final List<String> emails = new CopyOnWriteArrayList<String>();

    private final HttpServer server;

    public NewsletterServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange ->
        {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher field = Pattern.compile("(?:^|&)email=([^&]*)").matcher(body);
            String email = field.find() ? URLDecoder.decode(field.group(1), StandardCharsets.UTF_8).trim() : "";
            int status = 400;
            if (exchange.getRequestMethod().equals("POST") && !email.isEmpty())
            {
                emails.add(email);
                System.out.println("subscribed: " + email);
                status = 200;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException
    {
        System.out.println("newsletter stand-in on port " + new NewsletterServer(Integer.parseInt(args[0])).port());
    }
}
