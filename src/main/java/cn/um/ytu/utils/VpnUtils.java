/*
 * Starts a VPN by opening the LaunchVPN activity with the profile's UUID. The activity finds the
 * profile by that UUID, so the profile should already be registered, for example through
 * ProfileUtils.addProfile. Stopping goes through a running OpenVpnService's management interface.
 */
package cn.um.ytu.utils;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVpnService;

public class VpnUtils {
	public static void startVPN(VpnProfile vpnProfile, Context mContext) {
		Intent mIntent = new Intent(mContext, LaunchVPN.class);
		mIntent.putExtra(LaunchVPN.EXTRA_KEY, vpnProfile.getUUIDString());
		mIntent.setAction(Intent.ACTION_MAIN);
		mContext.startActivity(mIntent);
	}

	public static void stopVPN(OpenVpnService mService) {
		mService.getManagement().stopVPN();
	}
}
