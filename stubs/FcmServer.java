// Stand-in for the FCM server, which can't be had here: it takes the POSTs that FcmServerSend
// sends and, in place of a device, prints each message it would deliver.
// Start: java stubs/FcmServer.java PORT SERVER_KEY (listens on 127.0.0.1 only).
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FcmServer {
	public static void main(String[] args) throws Exception {
		String expected = "key=" + args[1];
		Pattern to = Pattern.compile("\"to\"\\s*:\\s*\"([^\"]*)\"");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String json = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			int code;
			if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				Matcher m = to.matcher(json);
				System.out.println("Delivered to " + (m.find() ? m.group(1) : "?") + ": " + json);
				code = 200;
			} else {
				System.out.println("Refused, wrong server key: " + exchange.getRequestHeaders().getFirst("Authorization"));
				code = 401;
			}
			exchange.sendResponseHeaders(code, -1);
			exchange.close();
		});
		server.start();
		System.out.println("FCM stand-in listening on 127.0.0.1:" + args[0]);
	}
}
