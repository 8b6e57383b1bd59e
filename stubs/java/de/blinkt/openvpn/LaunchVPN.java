package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.blinkt.openvpn.core.OpenVpnService;
import de.blinkt.openvpn.core.ProfileManager;

/**
 * Stand-in for OpenVPN for Android's launcher screen: starts OpenVpnService for the profile whose
 * UUID it is given, and finishes. There is no system VPN permission to ask for here.
 */
public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VpnProfile profile = ProfileManager.get(this, getIntent().getStringExtra(EXTRA_KEY));
        if (profile != null) {
            Intent intent = new Intent(this, OpenVpnService.class);
            intent.putExtra(EXTRA_KEY, profile.getUUIDString());
            startService(intent);
        }
        finish();
    }
}
