// Stand-in for the game's exchange-code server (not rebuilt). GET /opcode/Huoche?channel=..&opcode=CODE
// answers 200 with the text that codes.txt beside it gives CODE, or 404 when the table lacks CODE.
// Run: java stubs/exchange/ExchangeServer.java PORT [TABLE]   (it listens on 127.0.0.1)
package exchange;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ExchangeServer {
	public static void main(String[] args) throws IOException {
		Path table = Paths.get(args.length > 1 ? args[1] : "stubs/exchange/codes.txt");
		HttpServer server = start(Integer.parseInt(args[0]), table);
		System.out.println("exchange server on http://127.0.0.1:" + server.getAddress().getPort() + "/opcode/Huoche");
	}

	/** Starts the server on the loopback address; port 0 takes a free one. */
	public static HttpServer start(int port, Path table) throws IOException {
		Map<String, String> texts = new HashMap<>();
		for (String line : Files.readAllLines(table, StandardCharsets.UTF_8)) {
			String[] codeAndText = line.trim().split("\\s+", 2);
			if (codeAndText.length == 2) {
				texts.put(codeAndText[0], codeAndText[1]);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/opcode/Huoche", exchange -> {
			String text = texts.get(opcode(exchange));
			byte[] body = (text != null ? text : "unknown code").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(text != null ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	private static String opcode(HttpExchange exchange) {
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query != null ? query : "").split("&")) {
			if (pair.startsWith("opcode=")) {
				return URLDecoder.decode(pair.substring("opcode=".length()), StandardCharsets.UTF_8);
			}
		}
		return null;
	}
}
