/*
 * Serves the dotcom traversals over HTTP on the loopback interface: main binds the port given as
 * its first argument and hands every path under /dotcom/ to handle. handle maps the last part of
 * the path to a DotcomTraversal subclass of this package. It builds an IMSession from the posted
 * urlencoded form and answers the text that run returns. An unknown traversal gets 404, any method
 * but POST gets 405, and any exception gets 500, each with a "#RESULT: ERROR" line.
 */
package mellevex.dotcom;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import mellevex.imsession.IMSession;
import mellevex.util.Helper;
import mellevex.util.MultipartRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Answers POST /dotcom/TRAVERSAL on 127.0.0.1: runs that traversal of this package with the posted
 * form parameters and answers its result as text. Start: DotcomServer PORT
 */
public class DotcomServer {

  public static void main(String[] args) throws IOException {
    // A backlog of 0 leaves the queue length to the system default; a missing or non-numeric port
    // ends main with an exception before anything listens.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/dotcom/", DotcomServer::handle);
    server.start();
    Helper.INFOLOG("DotcomServer listening on 127.0.0.1:" + args[0]);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    String answer;
    try {
      String name = exchange.getRequestURI().getPath().substring("/dotcom/".length());
      Class<? extends DotcomTraversal> type;
      try {
        // asSubclass throws ClassCastException for a class of this package that is not a
        // traversal, so that and an unknown name both end as a null type.
        type = Class.forName("mellevex.dotcom." + name).asSubclass(DotcomTraversal.class);
      } catch (ClassNotFoundException | ClassCastException e) {
        type = null;
      }
      if(!"POST".equals(exchange.getRequestMethod()) || type == null) {
        // The type is checked first, so a GET for an unknown name answers 404, not 405.
        status = type == null ? 404 : 405;
        answer = "#RESULT: ERROR: " + (type == null ? "no traversal " + name : "POST only");
      } else {
        MultipartRequest request = new MultipartRequest(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String user = request.getParameter("cUser");
        // An absent or empty cUser runs the job as "system".
        IMSession session = new IMSession(user == null || user.isEmpty() ? "system" : user, request);
        Constructor<? extends DotcomTraversal> constructor = type.getDeclaredConstructor();
        // Lets the no-argument constructor be called even when it is not public.
        constructor.setAccessible(true);
        DotcomTraversal traversal = constructor.newInstance();
        traversal.readParams(session);
        answer = traversal.run(session);
      }
    } catch (Exception e) {
      Helper.ERRORLOG("DotcomServer", Helper.throwable2String(e));
      status = 500;
      answer = "#RESULT: ERROR: " + e;
    }
    byte[] body = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
    // A length of -1 tells the server there is no body, so an empty answer is sent without
    // content.
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try(OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
