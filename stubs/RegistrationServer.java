// STAND-IN, not the product's registration server: a local HTTP server that answers the
// evaluation registration form of RegistrationWizard (the URL is EvveLixRegnUrl in
// com.evvelix.inst.wizard/registration.properties) and always refuses it. Start: java stubs/RegistrationServer.java [port]
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RegistrationServer {

	public static void main(String[] args) throws Exception {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("Stand-in registration server on port " + server.getAddress().getPort());
	}

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			try (InputStream in = exchange.getRequestBody()) {
				for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					String[] kv = pair.split("=", 2);
					form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
							kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
			}
			boolean valid = decodesAsHostKey(form.get("hostKey"));
			for (String key : new String[] { "email", "personName", "companyName", "registerClicked" }) {
				valid &= form.get(key) != null && !form.get(key).isEmpty();
			}
			exchange.getResponseHeaders().add("EvveLixHeader", valid ? "HostExists" : "ValidationFailed");
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		return server;
	}

	/**
	 * A host key is the text "host####user" padded with 1 to 4 '@' to whole blocks of 4, each block
	 * reversed with a filler after each character (HostEncoder): blocks of 8, text at even places.
	 */
	static boolean decodesAsHostKey(String key) {
		if (key == null || key.isEmpty() || key.length() % 8 != 0) {
			return false;
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < key.length(); i += 8) {
			text.append(new StringBuilder().append(key.charAt(i)).append(key.charAt(i + 2))
					.append(key.charAt(i + 4)).append(key.charAt(i + 6)).reverse());
		}
		String s = text.toString();
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) == '@') {
			end--;
		}
		return s.length() - end >= 1 && s.length() - end <= 4 && s.substring(0, end).contains("####");
	}
}
