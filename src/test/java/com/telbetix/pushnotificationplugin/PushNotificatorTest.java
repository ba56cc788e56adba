/*
 * Tests the PushNotificator plug-in by driving init and invoke as the host would. Before each
 * test, start opens an HttpServer on a free loopback port, points the plug-in's ApiUrl at it and
 * inits the plug-in; stop shuts the server down afterwards. For every request, the server's
 * handler records the method, the Authorization and Content-Type headers and the parsed JSON body
 * into requests, then replies with the status held in answer. Each test checks the result rows and
 * the recorded requests.
 */
package com.telbetix.pushnotificationplugin;

import static org.junit.jupiter.api.Assertions.*;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorConf;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;

import com.sun.net.httpserver.HttpServer;
import com.telbetix.utils.FcmServerSend;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the plug-in as the host does, against a recording FCM endpoint on 127.0.0.1. */
class PushNotificatorTest {
	/**
	 * One recorded POST, with json holding the request body parsed as a JSONObject.
	 */
	record Request(String method, String auth, String contentType, JSONObject json) {}

	private final List<Request> requests = new ArrayList<>();
	/**
	 * The status the handler replies with; refusals sets it to 401 to check how a failed send is
	 * reported.
	 */
	private int answer = 200;
	private HttpServer server;
	private String url;
	private final PushNotificator plugin = new PushNotificator();

	@BeforeEach
	void start() throws Exception {
		// Port 0 makes the system choose a free port, which is then read back when building url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(new Request(ex.getRequestMethod(), ex.getRequestHeaders().getFirst("Authorization"),
					ex.getRequestHeaders().getFirst("Content-Type"), new JSONObject(body)));
			// A length of -1 sends the status with no response body.
			ex.sendResponseHeaders(answer, -1);
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/fcm/send";
		SPIWsCConnectorConf conf = new SPIWsCConnectorConf();
		conf.addData("ApiUrl", url);
		// If init fails, every test stops here before its own steps run.
		assertTrue(plugin.init(null, conf));
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	private HashMap<String, String> invoke(String mode, String... nameValues) {
		SPIWsCConnectorInput input = new SPIWsCConnectorInput();
		// The arguments are taken as name, value pairs, so an odd count would read past the end of
		// the array.
		for (int i = 0; i < nameValues.length; i += 2)
			input.addData(nameValues[i], nameValues[i + 1]);
		ArrayList<HashMap<String, String>> rows = plugin.invoke(mode, input).getDataTable();
		// Each invoke must yield exactly one row.
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	private static void assertRow(String status, String description, HashMap<String, String> row) {
		assertEquals(status, row.get("Status"));
		assertEquals(description, row.get("Description"));
	}

	@Test
	void lifeCycle() {
		SezInterface sez = new SezInterface() {};
		// This init's configuration has no ApiUrl, yet init still returns true.
		assertTrue(plugin.init(sez, new SPIWsCConnectorConf()));
		assertSame(sez, plugin.getSez());
		assertTrue(plugin.ping());
		assertTrue(plugin.unplug());
		assertNull(plugin.getSez());
		// Once unplugged, even a complete request yields *ERROR.
		assertEquals("*ERROR", invoke("DATA", "AuthKey", "k", "DeviceId", "d").get("Status"));
	}

	@Test
	void simpleNotification() {
		// With mode null, the padded DeviceId must be sent trimmed, and the accented body must
		// survive the UTF-8 round trip unchanged.
		assertRow("*OK", "200", invoke(null, "AuthKey", "k1", "DeviceId", " dev1 ", "Title", "T",
				"Body", "è attiva £$&°à§#éùç", "Type", "link", "Payload", "p"));
		Request r = requests.get(0);
		assertEquals("POST", r.method());
		assertEquals("key=k1", r.auth());
		assertEquals("application/json", r.contentType());
		assertEquals("dev1", r.json().getString("to"));
		assertEquals("high", r.json().getString("priority"));
		JSONObject n = r.json().getJSONObject("notification");
		assertEquals("T", n.getString("title"));
		assertEquals("è attiva £$&°à§#éùç", n.getString("body"));
		assertEquals("default", n.getString("sound"));
		assertEquals("FCM_PLUGIN_ACTIVITY", n.getString("click_action"));
		assertEquals("fcm_push_icon", n.getString("icon"));
		assertEquals(Map.of("apptitle", "T", "appbody", "è attiva £$&°à§#éùç"),
				r.json().getJSONObject("data").toMap(), "no type or payload");
	}

	@Test
	void dataNotification() {
		// With an empty Body, both the notification body and data appbody fall back to Title,
		// giving T.
		assertRow("*OK", "200", invoke("data", "AuthKey", "k1", "DeviceId", "dev1", "Title", "T", "Body", "",
				"Type", "link", "Payload", "http://x"));
		JSONObject json = requests.get(0).json();
		assertEquals("T", json.getJSONObject("notification").getString("body"));
		JSONObject data = json.getJSONObject("data");
		assertEquals("T", data.getString("appbody"));
		assertEquals("link", data.getString("type"));
		assertEquals("http://x", data.getString("payload"));

		// The key comes from each call's own AuthKey, so this second call sends key=k2 rather than
		// k1.
		invoke("DATA", "AuthKey", "k2", "DeviceId", "dev1");
		assertEquals("key=k2", requests.get(1).auth());
	}

	@Test
	void refusals() {
		assertRow("*ERROR", "Missing Authkey parameter", invoke("DATA", "DeviceId", "dev1"));
		assertRow("*ERROR", "Security Abort: No deviceid", invoke("DATA", "AuthKey", "k", "Topic", "news"));
		// Neither refusal sent any HTTP request.
		assertTrue(requests.isEmpty());

		answer = 401;
		HashMap<String, String> row = invoke("DATA", "AuthKey", "k", "DeviceId", "dev1");
		assertEquals("*ERROR", row.get("Status"));
		// The error description carries the status code, here 401.
		assertTrue(row.get("Description").contains("401"), row.get("Description"));
	}

	@Test
	void senderTargetsTopicWithoutDeviceId() throws Exception {
		// Calls FcmServerSend directly: the first call targets /topics/news, and the data call
		// falls back to /topics/all.
		FcmServerSend sender = new FcmServerSend(url);
		assertEquals(200, sender.pushFCMNotification("T", "B", null, "news"));
		assertEquals(200, sender.pushFCMDataNotification("T", "B", "", null, "link", "p"));
		assertEquals("/topics/news", requests.get(0).json().getString("to"));
		assertEquals("/topics/all", requests.get(1).json().getString("to"));
	}

	@Test
	void mainSendsOneDataMessage() {
		// main takes ApiUrl from this system property, which is cleared in finally so later tests
		// don't inherit it.
		System.setProperty("ApiUrl", url);
		try {
			PushNotificator.main(new String[0]);
		} finally {
			System.clearProperty("ApiUrl");
		}
		assertEquals(1, requests.size());
		// main sends a single data message to a fixed token.
		assertEquals("YOUR_DEVICE_TOKEN", requests.get(0).json().getString("to"));
		assertEquals("link", requests.get(0).json().getJSONObject("data").getString("type"));
	}
}
