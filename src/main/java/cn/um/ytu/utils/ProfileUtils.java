/*
 * Turns OpenVPN configuration text, from an asset file or a string, into a VpnProfile through
 * ConfigParser, names it, and registers and saves it with the ProfileManager singleton tied to the
 * application context. Callers read a profile first and pass the result to addProfile. A failed
 * read returns null, and addProfile only logs a null profile.
 */
package cn.um.ytu.utils;

import android.content.Context;
import android.util.Log;

import cn.um.ytu.ClientApp;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ProfileManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class ProfileUtils {
    static String TAG = "ProfileUtils";

    /**
     * Returns null on an I/O or parse error; the name in the config is always replaced by VpnName.
     * The asset stream is closed in finally whether parsing succeeds or not.
     */
    public static VpnProfile readVpnProfileByAssets(Context context, String acName, String VpnName) {
        InputStream inputStream = null;
        ConfigParser cp = new ConfigParser();
        VpnProfile mVpnProfile = null;
        try {
            inputStream = context.getResources().getAssets().open(acName);
            Reader vpnReader = new InputStreamReader(inputStream);
            cp.parseConfig(vpnReader);
            mVpnProfile = cp.convertProfile();
            mVpnProfile.mName = VpnName;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ConfigParser.ConfigParseError e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mVpnProfile;
    }


    //解析单个profile字符串
    public static VpnProfile readVpnProfileByString(Context context, String vpnProfileStr, String VpnName) {
        InputStream inputStream = null;
        ConfigParser cp = new ConfigParser();
        VpnProfile mVpnProfile = null;
        try {
            inputStream = new ByteArrayInputStream(vpnProfileStr.getBytes("utf-8"));
            Reader vpnReader = new InputStreamReader(inputStream);
            cp.parseConfig(vpnReader);
            mVpnProfile = cp.convertProfile();
            mVpnProfile.mName = VpnName;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ConfigParser.ConfigParseError e) {
            e.printStackTrace();
        }
        return mVpnProfile;
    }

    //添加 VpnProfile，并保存
    public static void addProfile(VpnProfile mVpnProfile) {
        if (mVpnProfile == null) {
            Log.v(TAG, "addProfile():profile is null:257");
        } else {
            Log.v(TAG, "执行保存等操作");
            ProfileUtils.getPM().addProfile(mVpnProfile);
            getPM().saveProfileList(ClientApp.getInstance());
            getPM().saveProfile(ClientApp.getInstance(), mVpnProfile);
        }
    }

    /**
     * Each call goes through ProfileManager.getInstance with the application context, so all
     * callers share the same manager.
     */
    public static ProfileManager getPM() {
        return ProfileManager.getInstance(ClientApp.getInstance());
    }
}
