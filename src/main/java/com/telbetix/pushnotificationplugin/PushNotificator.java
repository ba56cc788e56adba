/*
 * Adapts a push-notification sender to the plugin connector interface. init builds one
 * FcmServerSend from the configured ApiUrl, and each invoke reads the input fields, sets the auth
 * key on that shared sender, sends a plain or data notification and returns one status row. init
 * must run before invoke, because invoke uses the sender it creates, and unplug drops that sender
 * again. main runs the same steps as a manual test and prints the returned rows.
 */
package com.telbetix.pushnotificationplugin;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorConf;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;
import Telbetix.smeui.wscspi.interaction.SPIWsCConnectorAdapter;

import com.telbetix.utils.FcmServerSend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PushNotificator extends SPIWsCConnectorAdapter {
	SezInterface iSez = null;
	private FcmServerSend fcmServerSend;

	// Passed parameter names
	private final String AUTH_KEY = "AuthKey";
	private final String API_URL = "ApiUrl";
	
	/**
	 * Minimal constructor metod.
	 */
	public PushNotificator() {
	}
	
	/**
	 * Init metod, called by the plugin manager.
	 * 
	 * @param si pointer to the main Station
	 * @param spwc configuration parameters
	 * 
	 */
	@Override
	public boolean init(SezInterface si, SPIWsCConnectorConf spwc) {
		this.iSez = si;
		// A missing or empty ApiUrl keeps the sender's default endpoint.
		fcmServerSend = new FcmServerSend(spwc.getData(API_URL));
		return true;
	}

	/**
	 * Invoke metod, called by the main program
	 * 
	 * @param notificationMode DATA for a data notification, otherwise a simple notification
	 * @param spwc parameter input object
	 */
	@Override
	public SPIWsCConnectorResponse invoke(String notificationMode, SPIWsCConnectorInput spwc) {
		SPIWsCConnectorResponse vRet = new SPIWsCConnectorResponse();
		HashMap<String, String> vStatusRow = new HashMap<String, String>();

		try {
			String authkey = spwc.getData(AUTH_KEY);
			if (null != authkey && !authkey.isEmpty()) {
				// The key is stored on the sender shared by every invoke, so each call overwrites
				// the key set by the previous one.
				fcmServerSend.setAuthKey(authkey);
				String title = spwc.getData("Title");
				String body = spwc.getData("Body");
				// An empty or missing Body repeats the Title; for example, Title "Hi" with no Body
				// sends "Hi" as both title and body.
				if (null == body || body.isEmpty() )
					body = title;
				String deviceid = spwc.getData("DeviceId");
				String topic = spwc.getData("Topic");
				String type = spwc.getData("Type");
				String payload = spwc.getData("Payload");

				System.out.println("Device ID: " + deviceid);
				System.out.println("Message: " + body);
				// Without a device id nothing is sent, even when a Topic is given.
				if (null != deviceid && !deviceid.isEmpty()) {
					Integer retCode;
					// Only the mode "DATA", in any letter case, adds Type and Payload; any other
					// value, including null, sends the plain notification.
					if ("DATA".equalsIgnoreCase(notificationMode))
						retCode = fcmServerSend.pushFCMDataNotification(title, body, deviceid, topic, type, payload);
					else
						retCode = fcmServerSend.pushFCMNotification(title, body, deviceid, topic);
					if (retCode == 200) {
						vStatusRow.put("Status", "*OK");
					} else {
						vStatusRow.put("Status", "*ERROR");
					}
					// The numeric code is reported in both branches, for example "200".
					vStatusRow.put("Description", retCode.toString());
				} else {
					vStatusRow.put("Status", "*ERROR");
					vStatusRow.put("Description", "Security Abort: No deviceid");
				}
			} else {
				vStatusRow.put("Status", "*ERROR");
				vStatusRow.put("Description", "Missing Authkey parameter");
			}
		} catch (Exception ex) {
			// HTTP error statuses also end up here, because the sender throws on them; the
			// description is then the exception message, which may be null.
			vStatusRow.put("Status", "*ERROR");
			vStatusRow.put("Description", ex.getMessage());
		}

		// Each path fills exactly one row, so the response always carries a single Status and
		// Description pair.
		vRet.addRow(vStatusRow);
		return vRet;
	}

	@Override
	public SezInterface getSez() {
		return iSez;
	}

	/**
	 * Unplug method, called during shutdown, to release resources
	 */
	@Override
	public boolean unplug() {
		// After this, invoke reports *ERROR through its catch until init runs again.
		this.iSez = null;
		this.fcmServerSend = null;
		return true;
	}

	@Override
	public boolean ping() {
		return true;
	}

	// test
	public static void main(String[] args) {
		final String AUTH_KEY_FCM_TEST = "YOUR_FCM_SERVER_KEY";
		// The ApiUrl system property overrides the default endpoint for this test run.
		final String API_URL_FCM = System.getProperty("ApiUrl", FcmServerSend.API_URL_FCM);
		
		// Prepare environment
		SPIWsCConnectorConf spwc = new SPIWsCConnectorConf();
		spwc.addData("ApiUrl", API_URL_FCM);
		PushNotificator pushNotificator= new PushNotificator();
		// A null station is enough here, since the station is only stored and handed back by
		// getSez.
		pushNotificator.init(null, spwc );

		// Prepare data for test
		SPIWsCConnectorInput vInput = new SPIWsCConnectorInput();
		vInput.addData("Title", "Example Corp S.p.a.");
		vInput.addData("Body", "è attiva la nuova area riservata. £$&°à§#éùç");
		vInput.addData("Type", "link");
		vInput.addData("Payload", "http://www.company.example");
		vInput.addData("DeviceId", "YOUR_DEVICE_TOKEN");
		vInput.addData("AuthKey", AUTH_KEY_FCM_TEST);
		
		// Invoke
		SPIWsCConnectorResponse vResp = pushNotificator.invoke("DATA",vInput);

		// Estrazione data table
		ArrayList<HashMap<String, String>> vRespData = vResp.getDataTable();
		
		// Estrazione record da data table
		Iterator<HashMap<String, String>> vIter = vRespData.iterator();
		// Prints every key and value of each returned row, here one Status and one Description.
		while (vIter.hasNext()) {
			HashMap<String, String> vHashMap = vIter.next();
			
			// Estrazione dati da record ed output a console
			if (vHashMap != null) {
				Iterator<String> vKeyIter = vHashMap.keySet().iterator();
				while (vKeyIter.hasNext()) {
					String vKey = vKeyIter.next();
					String vValue = vHashMap.get(vKey);
					System.out.println(vKey + ": " + vValue);
				}
			}
		}
	}	
}
