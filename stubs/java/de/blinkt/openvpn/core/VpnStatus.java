package de.blinkt.openvpn.core;

import java.util.Vector;

import cn.um.ytu.R;

/**
 * Stand-in for OpenVPN for Android's status hub: the last state of the tunnel and the listeners
 * that are told each new one.
 */
public class VpnStatus {

    public enum ConnectionStatus {
        LEVEL_CONNECTED, LEVEL_CONNECTING_NO_SERVER_REPLY_YET, LEVEL_NOTCONNECTED
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final Vector<StateListener> stateListeners = new Vector<StateListener>();
    private static final Vector<ByteCountListener> byteCountListeners = new Vector<ByteCountListener>();
    private static String mLastState = "NOPROCESS";
    private static String mLastStateMsg = "No process running";
    private static int mLastStateResId = R.string.state_noprocess;
    private static ConnectionStatus mLastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    /**
     * A new listener is told the current state at once; one added twice is held once.
     */
    public synchronized static void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
            listener.updateState(mLastState, mLastStateMsg, mLastStateResId, mLastLevel);
        }
    }

    public synchronized static void addByteCountListener(ByteCountListener listener) {
        if (!byteCountListeners.contains(listener))
            byteCountListeners.add(listener);
    }

    public synchronized static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public synchronized static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public synchronized static void updateStateString(String state, String msg, int resId, ConnectionStatus level) {
        mLastState = state;
        mLastStateMsg = msg;
        mLastStateResId = resId;
        mLastLevel = level;
        for (StateListener listener : stateListeners)
            listener.updateState(state, msg, resId, level);
    }
}
