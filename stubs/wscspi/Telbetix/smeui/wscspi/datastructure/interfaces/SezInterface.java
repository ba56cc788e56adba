// Stand-in for the host program's session handle, which the host hands to the plug-in's init.
// The plug-in only keeps it and hands it back, so it has no members here.
package Telbetix.smeui.wscspi.datastructure.interfaces;

public interface SezInterface {
}
