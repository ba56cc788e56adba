// Stand-in for the host program's SPI: the parameters of one call that the host hands to the plug-in's invoke.
package Telbetix.smeui.wscspi.datastructure.wscconnector;

import java.util.HashMap;

public class SPIWsCConnectorInput {
	private final HashMap<String, String> data = new HashMap<String, String>();

	public void addData(String name, String value) {
		data.put(name, value);
	}

	/** The value given under this name, or null. */
	public String getData(String name) {
		return data.get(name);
	}
}
