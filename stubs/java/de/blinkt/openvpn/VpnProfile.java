package de.blinkt.openvpn;

import java.io.Serializable;
import java.util.UUID;

/**
 * Stand-in for OpenVPN for Android's profile, which no registry serves: a name, the credentials,
 * and what ConfigParser reads from an .ovpn text.
 */
public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;
    public String mName;
    public String mUsername;
    public String mPassword;
    public String mServerName;
    public String mServerPort;
    public String mAuthUserPassFile;
    private final UUID mUuid = UUID.randomUUID();

    public String getUUIDString() {
        return mUuid.toString();
    }
}
