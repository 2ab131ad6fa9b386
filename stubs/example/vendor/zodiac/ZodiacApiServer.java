// Stand-in for the vendor's zodiac web API (https://api.vendor.example/apps/zodiac/v01/): a small local
// HTTP server answering GET /sign/<key>/<unixTime> with the sun sign of that moment's UTC date, as
// {"sign": number, "name": French name}, and GET /horoscope/<key>/<unixTime> with a placeholder HTML
// page naming that sign and the date (no horoscope text). Numbers run from 1 = Bélier (21 March) to
// 12 = Poissons, with the usual tropical boundaries (see SIGNS). Anything else gets 404.
package example.vendor.zodiac;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ZodiacApiServer {

	/** Sign number (index + 1), French name, and the month (1-12) and day it starts. */
	static final Object[][] SIGNS = {
		{"Bélier", 3, 21}, {"Taureau", 4, 20}, {"Gémeaux", 5, 21}, {"Cancer", 6, 21},
		{"Lion", 7, 23}, {"Vierge", 8, 23}, {"Balance", 9, 23}, {"Scorpion", 10, 23},
		{"Sagittaire", 11, 22}, {"Capricorne", 12, 22}, {"Verseau", 1, 20}, {"Poissons", 2, 19},
	};

	private static HttpServer server;

	/** Starts the server on 127.0.0.1 (once), sets zodiac.url to its base URL and returns it. */
	public static synchronized String start() {
		try {
			if (server == null) {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				server.createContext("/", ZodiacApiServer::handle);
				server.start();
			}
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			System.setProperty("zodiac.url", url);
			return url;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			System.clearProperty("zodiac.url");
		}
	}

	/** The sign number 1-12 of a moment, by its UTC date. */
	static int signOf(long unixTime) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(unixTime * 1000);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < SIGNS.length; i++) {
			if ((Integer) SIGNS[i][1] == month) {
				// Before the start day it is still the sign before.
				return day >= (Integer) SIGNS[i][2] ? i + 1 : (i + 11) % 12 + 1;
			}
		}
		throw new IllegalStateException();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		int status = 404;
		String body = "{\"error\":\"not found\"}";
		String type = "application/json; charset=utf-8";
		// "", "sign" or "horoscope", key, unixTime
		if (parts.length == 4 && ("sign".equals(parts[1]) || "horoscope".equals(parts[1]))
				&& "GET".equals(exchange.getRequestMethod())) {
			try {
				long unixTime = Long.parseLong(parts[3]);
				int sign = signOf(unixTime);
				status = 200;
				if ("sign".equals(parts[1])) {
					body = "{\"sign\":" + sign + ",\"name\":\"" + SIGNS[sign - 1][0] + "\"}";
				} else {
					SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy");
					date.setTimeZone(TimeZone.getTimeZone("UTC"));
					body = "<html><body><h1>" + SIGNS[sign - 1][0] + "</h1><p>"
							+ date.format(new Date(unixTime * 1000)) + "</p></body></html>";
					type = "text/html; charset=UTF-8";
				}
			} catch (NumberFormatException e) {
				status = 400;
				body = "{\"error\":\"bad time\"}";
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
