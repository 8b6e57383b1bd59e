package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

/**
 * Stand-in for OpenVPN for Android's config parser: reads an .ovpn text, a directive and its
 * arguments a line, # and ; comments skipped, an inline block such as &lt;ca&gt;...&lt;/ca&gt; kept
 * whole as its one argument. The first of a repeated directive counts.
 */
public class ConfigParser {
    private final Map<String, String[]> options = new HashMap<String, String[]>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#") || line.startsWith(";"))
                continue;
            if (line.startsWith("<") && line.endsWith(">")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder block = new StringBuilder();
                String inline;
                while (!("</" + tag + ">").equals(inline = br.readLine())) {
                    if (inline == null)
                        throw new ConfigParseError("No closing tag found for <" + tag + ">");
                    block.append(inline).append('\n');
                }
                addOption(new String[]{tag, block.toString()});
            } else {
                addOption(line.split("\\s+"));
            }
        }
    }

    private void addOption(String[] args) {
        if (!options.containsKey(args[0]))
            options.put(args[0], args);
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        String[] remote = options.get("remote");
        if (remote == null || remote.length < 2)
            throw new ConfigParseError("No remote in the config");
        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote[1];
        profile.mServerPort = remote.length > 2 ? remote[2] : "1194";
        String[] authUserPass = options.get("auth-user-pass");
        if (authUserPass != null && authUserPass.length > 1)
            profile.mAuthUserPassFile = authUserPass[1];
        return profile;
    }

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String reason) {
            super(reason);
        }
    }
}
