package com.telbetix.utils;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Send FCM from Java application servers
 * 
 * Builds the notification request as JSON and posts it to the FCM endpoint.
 */
public class FcmServerSend {

	public static final String API_URL_FCM = "https://fcm.googleapis.com/fcm/send";
	/**
	 * This stays empty until setAuthKey is called, and is then sent as "key=" with nothing after
	 * it.
	 */
	private String authKey = "";
	private String fcmUrl = "";

	/**
	 *	Uses the default FCM endpoint
	 */
	public FcmServerSend() {
		// URL connection
		fcmUrl = API_URL_FCM;
	}
	
	/**
	 *	Uses the given endpoint, or the default one if none is given
	 */
	public FcmServerSend(String apiUrl) {
		// The default endpoint is set first, so a null or empty argument keeps it.
		this();
		if (null != apiUrl && !apiUrl.isEmpty())
			fcmUrl = apiUrl;
	}	 
	
	/**
	 * 	Build a POST connection with the FCM headers
	 */
	private HttpURLConnection prepareConnection() throws Exception {

		URL url = new URL(fcmUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		conn.setUseCaches(false);
		conn.setDoInput(true);
		// Output must be enabled before getOutputStream can write the request body.
		conn.setDoOutput(true);

		conn.setRequestMethod("POST");

		// FCM headers
		conn.setRequestProperty("Authorization", "key=" + authKey);
		conn.setRequestProperty("Content-Type", "application/json");

		return conn;
	}
	
	/**
	 *	Json notification
	 */
	private JSONObject prepareNotificationJSON(String title, String message, String userDeviceIdKey, String topic) throws Exception {
		JSONObject json = new JSONObject();

		// Target precedence is device id, then topic, then "/topics/all". Values are trimmed, so a
		// blank-only id still counts as present.
		if (null != userDeviceIdKey && !userDeviceIdKey.isEmpty())
			json.put("to", userDeviceIdKey.trim());
		else if (null != topic && !topic.isEmpty())
			json.put("to", "/topics/" + topic.trim());
		else
			json.put("to", "/topics/all"); // send as topic, to all devices subscribed to 'all'
		JSONObject info = new JSONObject();
		info.put("title", title);	// Notification title
		info.put("body", message);	// Notification body
		info.put("sound", "default");	// Notification sound
		info.put("click_action", "FCM_PLUGIN_ACTIVITY");	// Notification action in the application
		info.put("icon", "fcm_push_icon");
		json.put("notification", info);

		json.put("priority", "high");	// Notification priority
		return json;
	}

	/**
	 *	Data notification
	 */
	private static JSONObject prepareDataJSON(JSONObject json, String type, String payload, String title, String message, String userDeviceIdKey, String topic) throws Exception {
		// Both public senders pass the notification object, so this branch is not reached from
		// them.
		if (null == json) {	// Data notification whitout a 'notification' notification
			json = new JSONObject();
			if (null != userDeviceIdKey && !userDeviceIdKey.isEmpty())
				json.put("to", userDeviceIdKey.trim());
			else if (null != topic && !topic.isEmpty())
				json.put("to", "/topics/" + topic.trim());
			else
				json.put("to", "/topics/all");	// send as topic, to all devices subscribed to 'all'
			json.put("priority", "high");	// Notification priority
		}
		JSONObject data = new JSONObject();
		data.put("apptitle", title);
		data.put("appbody", message);
		// Empty type and payload are left out, so a simple notification's data holds only apptitle
		// and appbody.
		if (null != type && !type.isEmpty())
			data.put("type", type);
		if (null != payload && !payload.isEmpty())
			data.put("payload", payload);
		json.put("data", data);
		return json;
	}

	/**
	 * 	Send a message to server and return the response code
	 */
	private static int sendMessage(HttpURLConnection conn, JSONObject json) throws Exception {
		// The body is written as UTF-8 to match the JSON content type. The buffered writer is
		// flushed before the stream closes.
		try(OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8")) {
			BufferedWriter writer = new BufferedWriter(wr);
		    writer.write(json.toString());  
		    writer.flush();
		}
		// Opening the input stream completes the exchange, and closing it releases the connection.
		// An HTTP error status makes it throw, so only non-error codes come back from here.
		conn.getInputStream().close();
		return conn.getResponseCode();
	}

	/**
	 * 	Send simple notificationi to one or multiple, according on device id list or topic
	 */
	public Integer pushFCMNotification(String title, String message, String userDeviceIdKey, String topic) throws Exception {
		HttpURLConnection conn = prepareConnection();
		JSONObject json = prepareNotificationJSON(title, message, userDeviceIdKey, topic);
		// The simple notification also carries a data block with the title and body.
		json = prepareDataJSON(json, "", "", title, message, userDeviceIdKey, topic);

		System.out.println(json);
		return sendMessage(conn, json);
	}
	
		/**
	 * 	Send data notification notificationi to one or multiple, according on device id list or topic
	 */
	public Integer pushFCMDataNotification(String title, String message, String userDeviceIdKey, String topic, String type, String payload) throws Exception {
		HttpURLConnection conn = prepareConnection();
		JSONObject json = prepareNotificationJSON(title, message, userDeviceIdKey, topic);
		json = prepareDataJSON(json, type, payload, title, message, userDeviceIdKey, topic);

		System.out.println(json);
		return sendMessage(conn, json);
	}

	
	public void setAuthKey(String authkey) {
		this.authKey = authkey;
	}
}
