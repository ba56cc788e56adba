// Stand-in for the host program's SPI: the answer of one invoke, a table of rows in order.
package Telbetix.smeui.wscspi.datastructure.wscconnector;

import java.util.ArrayList;
import java.util.HashMap;

public class SPIWsCConnectorResponse {
	private final ArrayList<HashMap<String, String>> dataTable = new ArrayList<HashMap<String, String>>();

	public void addRow(HashMap<String, String> row) {
		dataTable.add(row);
	}

	public ArrayList<HashMap<String, String>> getDataTable() {
		return dataTable;
	}
}
