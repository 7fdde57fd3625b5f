// Stand-in for the update server: serves VERSION at /version.txt on 127.0.0.1:PORT until stopped.
// Run: java stubs/UpdateServer.java PORT VERSION
// and start the program with -Dcollage.updateUrl=http://127.0.0.1:PORT/version.txt

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {
	public static void main(String[] args) throws Exception {
		byte[] body = (args[1] + "\n").getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/version.txt", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Serving version " + args[1] + " on 127.0.0.1:" + args[0]);
	}
}
