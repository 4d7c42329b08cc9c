// Stand-in for the servers the app fetches from, which cannot be had here: the tourist data
// service (method=getPOIs), the junction-network WMS (REQUEST=GetMap) and the GPX route files.
// It listens on 127.0.0.1; the JVM reaches it through http.proxyHost and http.proxyPort, so each
// request arrives with the full URL that the app names. Its data is in stubs/data.
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class StubServer {
	private static final Path DATA = Paths.get("stubs", "data");
	private static final Map<String, Color> LAYERS = Map.of(
			"wandel1_netwerk,wandel1_knopen", new Color(0, 150, 0, 160),
			"fiets_netwerk,fiets_knopen", new Color(200, 0, 0, 160));

	private final HttpServer server;

	/** The URL of every request, as it arrived. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public StubServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Points this JVM's HTTP requests at the server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port()));
	}

	private void handle(HttpExchange exchange) throws IOException {
		requests.add(exchange.getRequestURI().toString());
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		try {
			if ("getPOIs".equals(query.get("method")))
				send(exchange, 200, "application/json", pois(query).getBytes(StandardCharsets.UTF_8));
			else if ("GetMap".equals(query.get("REQUEST")))
				getMap(exchange, query);
			else {
				String path = exchange.getRequestURI().getPath();
				Path file = DATA.resolve("gpx").resolve(Paths.get(path).getFileName().toString());
				if (Files.isRegularFile(file))
					send(exchange, 200, "application/gpx+xml", Files.readAllBytes(file));
				else
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The POIs of the asked category codes; with lat/lng only those within range, nearest first. */
	private String pois(Map<String, String> query) throws IOException {
		List<String> types = Arrays.asList(query.get("type").split(","));
		int max = Integer.parseInt(query.get("maxEntries"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		try (Reader reader = Files.newBufferedReader(DATA.resolve("pois.json"))) {
			for (JsonElement element : new Gson().fromJson(reader, JsonArray.class)) {
				JsonObject poi = element.getAsJsonObject();
				if (!types.contains(poi.remove("type").getAsString()))
					continue;
				if (query.containsKey("lat") && query.containsKey("lng")) {
					double distance = distance(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng")),
							poi.get("latitude").getAsDouble(), poi.get("longitude").getAsDouble());
					if (distance > Double.parseDouble(query.get("range")))
						continue;
					poi.addProperty("distance", Math.round(distance));
				}
				found.add(poi);
			}
		}
		if (query.containsKey("lat"))
			found.sort(Comparator.comparingDouble(poi -> poi.get("distance").getAsDouble()));
		JsonArray answer = new JsonArray();
		found.stream().limit(max).forEach(answer::add);
		return answer.toString();
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** A PNG of the asked size in the layer's colour, with a frame for the network's edge. */
	private void getMap(HttpExchange exchange, Map<String, String> query) throws IOException {
		// Only the upper-case LAYERS, WIDTH and HEIGHT keys are read, though WMS treats parameter
		// names case-insensitively, and an unknown layer gets a plain-text 400 rather than a WMS
		// service exception.
		Color color = LAYERS.get(query.get("LAYERS"));
		if (color == null) {
			send(exchange, 400, "text/plain", "unknown layer".getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage image = new BufferedImage(Integer.parseInt(query.get("WIDTH")),
				Integer.parseInt(query.get("HEIGHT")), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.drawRect(8, 8, image.getWidth() - 17, image.getHeight() - 17);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Starts the server by hand and says which proxy port to give the JVM. */
	public static void main(String[] args) throws IOException {
		System.out.println("-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + new StubServer().port());
	}
}
