// Stand-in for the game's Hall of Fame high-score server, for trying the game on this machine.
// Start: java stubs/HallOfFame.java PORT   (listens on localhost only)
//   ?name=N&saved=S&total=T   keeps player N's best count of pets grown up
//   ?list=K                   the best K, one "name saved" a line, each ended by LF
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HallOfFame {

       public static void main(String[] args) throws Exception {

              Map<String,Integer> saved = new LinkedHashMap<>();

              HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
              server.createContext("/", ex -> {
                     Map<String,String> q = new HashMap<>();
                     String query = ex.getRequestURI().getRawQuery();
                     if(query != null)
                            for(String pair : query.split("&")) {
                                   int eq = pair.indexOf('=');
                                   if(eq > 0) q.put(pair.substring(0,eq), URLDecoder.decode(pair.substring(eq+1), StandardCharsets.UTF_8));
                            }

                     StringBuilder reply = new StringBuilder();
                     synchronized(saved) {
                            if(q.containsKey("name"))
                                   saved.merge(q.get("name"), Integer.parseInt(q.get("saved")), Math::max);
                            if(q.containsKey("list"))
                                   saved.entrySet().stream()
                                        .sorted((a,b) -> b.getValue() - a.getValue())
                                        .limit(Integer.parseInt(q.get("list")))
                                        .forEach(e -> reply.append(e.getKey()).append(' ').append(e.getValue()).append('\n'));
                     }

                     byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
                     ex.sendResponseHeaders(200, body.length == 0? -1 : body.length);
                     ex.getResponseBody().write(body);
                     ex.close();
              });
              server.start();
              System.out.println("Hall of Fame stand-in on http://localhost:" + server.getAddress().getPort() + "/");
       }
}
