// Stand-in for the host program's SPI: the base class that the host's plugin manager calls a
// connector plug-in through.
package Telbetix.smeui.wscspi.interaction;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorConf;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;

public abstract class SPIWsCConnectorAdapter {
	public abstract boolean init(SezInterface si, SPIWsCConnectorConf spwc);

	public abstract SPIWsCConnectorResponse invoke(String mode, SPIWsCConnectorInput spwc);

	public abstract SezInterface getSez();

	public abstract boolean unplug();

	public abstract boolean ping();
}
