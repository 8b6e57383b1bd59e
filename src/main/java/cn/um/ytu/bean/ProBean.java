/*
 * Describes one VPN profile entry: its id, display name, the address stored in DownAdd, the server
 * it belongs to, and its loaded VpnProfile. toString returns the name so that plain list adapters
 * show it.
 */
package cn.um.ytu.bean;

import de.blinkt.openvpn.VpnProfile;

public class ProBean {

	public int Id;
	public String Name;
	public String DownAdd;
	public ServerBean Server;
	public VpnProfile vpnProfile;
	
	public ProBean() {
		
	}
	
	public ProBean(int id, String name, String downAdd, ServerBean server,
			VpnProfile vpnProfile) {
		Id = id;
		Name = name;
		DownAdd = downAdd;
		Server = server;
		this.vpnProfile = vpnProfile;
	}
	@Override
	public String toString() {
		return Name;
	}
	
}
