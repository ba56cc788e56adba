// Stand-in for the host program's SPI: the configuration that the host hands to the plug-in's init.
package Telbetix.smeui.wscspi.datastructure.wscconnector;

import java.util.HashMap;

public class SPIWsCConnectorConf {
	private final HashMap<String, String> data = new HashMap<String, String>();

	public void addData(String name, String value) {
		data.put(name, value);
	}

	/** The value given under this name, or null. */
	public String getData(String name) {
		return data.get(name);
	}
}
