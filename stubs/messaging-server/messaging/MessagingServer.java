/*
 * Stand-in for the messaging server that com.landeza.constants.Constants.APP_URL names, which can't
 * be had here. It answers the POST paths that com.landeza.network.NetworkManager builds and keeps
 * what it was sent. Clients reach it through a setting (e.g. http.proxyHost/http.proxyPort), never
 * a changed constant. On its own: java stubs/messaging-server/messaging/MessagingServer.java PORT
 */
package messaging;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessagingServer {

	/** Every request taken, as "path body". */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	/** Registered devices: "app/device/type" to registration id. */
	public final Map<String, String> devices = new ConcurrentHashMap<>();

	private final HttpServer server;

	public MessagingServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/rest/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = "POST".equals(exchange.getRequestMethod()) ? answer(path.split("/", -1), body) : 405;
		if (status == 201) {
			requests.add(path + " " + body);
		}
		byte[] reply = (status == 201 ? "Created" : "Error " + status).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** parts of "/rest/KIND/..." */
	private int answer(String[] parts, String body) {
		String kind = parts.length > 2 ? parts[2] : "";
		if (kind.equals("device") && parts.length == 7) {
			String device = parts[3] + "/" + parts[4] + "/" + parts[5];
			if (!parts[6].isEmpty()) {
				devices.put(device, parts[6]);
				return 201;
			}
			return devices.remove(device) != null ? 201 : 404;
		}
		if ((kind.equals("open") || kind.equals("location")) && parts.length == 5 && parts[4].isEmpty()
				&& !parts[3].isEmpty()) {
			return 201;
		}
		return 404;
	}

	public static void main(String[] args) throws IOException {
		MessagingServer server = new MessagingServer(Integer.parseInt(args[0]));
		System.out.println("Messaging server on port " + server.getPort());
	}
}
