/*
 * Stand-in for the app's image host, http://wallpapers.example/, which can't be had here. It serves
 * the files under a folder by request path (GET /images/3/1920x1920/3x0.jpg reads
 * FOLDER/images/3/1920x1920/3x0.jpg), with 404 for a file that isn't there, on a loopback port.
 * useAsProxy() points the JVM's standard proxy properties at it, so the app's URLs stay as written
 * and reach this server in proxy form.
 */
package example.wallpapers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class ImageHost {

	private final HttpServer server;

	public ImageHost(File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
	}

	public ImageHost useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return this;
	}

	public void stop() {
		server.stop(0);
	}
}
