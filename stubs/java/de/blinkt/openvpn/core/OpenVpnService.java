package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import cn.um.ytu.R;
import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;

/**
 * Stand-in for OpenVPN for Android's tunnel service: no tunnel device here, only a TCP connection
 * to the profile's remote, whose outcome it reports through VpnStatus. One connection runs at a
 * time, shared by every instance, so a bound instance can stop what a started one opened.
 */
public class OpenVpnService extends Service {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    private static final Management management = new Management();
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return START_SERVICE.equals(intent.getAction()) ? mBinder : null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null : ProfileManager.get(this, intent.getStringExtra(LaunchVPN.EXTRA_KEY));
        if (profile != null)
            management.connect(profile.mServerName, Integer.parseInt(profile.mServerPort));
        return START_NOT_STICKY;
    }

    public Management getManagement() {
        return management;
    }

    public static class Management {
        private Socket socket;

        synchronized void connect(final String host, final int port) {
            VpnStatus.updateStateString("TCP_CONNECT", host + ":" + port, R.string.state_tcp_connect,
                    VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            final Socket connecting = new Socket();
            socket = connecting;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        connecting.connect(new InetSocketAddress(host, port), 10 * 1000);
                        VpnStatus.updateStateString("CONNECTED", "SUCCESS," + host, R.string.state_connected,
                                VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
                    } catch (IOException e) {
                        // A connect that stopVPN cut short is not a failure of the server.
                        if (isCurrent(connecting))
                            VpnStatus.updateStateString("RECONNECTING", "init_instance," + e.getMessage(),
                                    R.string.state_reconnecting, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
                    }
                }
            }).start();
        }

        private synchronized boolean isCurrent(Socket connecting) {
            return socket == connecting;
        }

        public synchronized boolean stopVPN() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                socket = null;
            }
            VpnStatus.updateStateString("EXITING", "exit SIGINT", R.string.state_exiting,
                    VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
            return true;
        }
    }
}
