package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import de.blinkt.openvpn.VpnProfile;

/**
 * Stand-in for OpenVPN for Android's profile store: profiles in memory, each saved to the app's
 * private files as UUID.vp, and the list of UUIDs in its preferences.
 */
public class ProfileManager {
    private static final String PREFS = "VPNList";
    private static final String KEY_LIST = "vpnlist";
    private static ProfileManager instance;
    private final HashMap<String, VpnProfile> profiles = new HashMap<String, VpnProfile>();

    public synchronized static ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            instance.loadVPNList(context);
        }
        return instance;
    }

    private void loadVPNList(Context context) {
        Set<String> uuids = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet(KEY_LIST, new HashSet<String>());
        for (String uuid : uuids) {
            try {
                ObjectInputStream in = new ObjectInputStream(context.openFileInput(uuid + ".vp"));
                addProfile((VpnProfile) in.readObject());
                in.close();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    public void saveProfileList(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putStringSet(KEY_LIST, new HashSet<String>(profiles.keySet()));
        editor.apply();
    }

    public void saveProfile(Context context, VpnProfile profile) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(
                    context.openFileOutput(profile.getUUIDString() + ".vp", Context.MODE_PRIVATE));
            out.writeObject(profile);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static VpnProfile get(Context context, String uuid) {
        return getInstance(context).profiles.get(uuid);
    }
}
