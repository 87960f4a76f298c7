// Stand-in for the OpenVPN library's ConfigParser class: parses the text of a
// .ovpn config (options, comments, inline blocks) and builds a VpnProfile from
// the options the app needs.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    // option name -> every occurrence, each one the option name followed by its arguments
    // (an inline block gives [name, content])
    private final Map<String, List<List<String>>> options = new LinkedHashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = reader instanceof BufferedReader
                ? (BufferedReader) reader : new BufferedReader(reader);
        String line;
        int lineNo = 0;
        while ((line = br.readLine()) != null) {
            lineNo++;
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith(";")) {
                continue;
            }
            if (trimmed.startsWith("<") && trimmed.endsWith(">") && !trimmed.startsWith("</")) {
                String name = trimmed.substring(1, trimmed.length() - 1).trim();
                String end = "</" + name + ">";
                StringBuilder content = new StringBuilder();
                boolean closed = false;
                while ((line = br.readLine()) != null) {
                    lineNo++;
                    if (line.trim().equals(end)) {
                        closed = true;
                        break;
                    }
                    content.append(line).append('\n');
                }
                if (!closed) {
                    throw new ConfigParseError("Missing " + end + " for inline block <" + name + ">");
                }
                List<String> args = new ArrayList<>();
                args.add(name);
                args.add(content.toString());
                addOption(args);
                continue;
            }
            List<String> args = splitLine(trimmed, lineNo);
            if (!args.isEmpty()) {
                addOption(args);
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        List<List<String>> remotes = options.get("remote");
        if (remotes == null || remotes.get(0).size() < 2) {
            throw new ConfigParseError("No remote in config");
        }
        // Only the first remote is used, whereas the library's parser builds one connection per
        // remote line.
        List<String> remote = remotes.get(0);
        VpnProfile vp = new VpnProfile("converted Profile");
        vp.mServerName = remote.get(1);

        if (remote.size() > 2) {
            vp.mServerPort = remote.get(2);
        } else if (lastArg("port") != null) {
            vp.mServerPort = lastArg("port");
        }

        String proto = remote.size() > 3 ? remote.get(3) : lastArg("proto");
        if (proto != null) {
            if (proto.startsWith("udp")) {
                vp.mUseUdp = true;
            } else if (proto.startsWith("tcp")) {
                vp.mUseUdp = false;
            } else {
                throw new ConfigParseError("Unsupported protocol " + proto);
            }
        }

        // Besides remote, port and proto, only auth-user-pass and ca reach the profile; other
        // options are parsed and kept but ignored, while the library's convertProfile maps many
        // more.
        vp.mAuthUserPass = options.containsKey("auth-user-pass");
        vp.mCaFilename = lastArg("ca");
        return vp;
    }

    private void addOption(List<String> args) {
        options.computeIfAbsent(args.get(0), k -> new ArrayList<>()).add(args);
    }

    // First argument of the last occurrence of an option, or null
    private String lastArg(String name) {
        List<List<String>> found = options.get(name);
        if (found == null) {
            return null;
        }
        List<String> args = found.get(found.size() - 1);
        return args.size() > 1 ? args.get(1) : null;
    }

    // Splits an option line on whitespace; double quotes group words, a token
    // starting with # or ; begins a comment.
    private static List<String> splitLine(String line, int lineNo) throws ConfigParseError {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inToken = false;
        boolean inQuotes = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (inQuotes) {
                if (c == '"') {
                    inQuotes = false;
                } else {
                    current.append(c);
                }
            } else if (Character.isWhitespace(c)) {
                if (inToken) {
                    args.add(current.toString());
                    current.setLength(0);
                    inToken = false;
                }
            } else if (!inToken && (c == '#' || c == ';')) {
                break;
            } else if (c == '"') {
                inQuotes = true;
                inToken = true;
            } else {
                current.append(c);
                inToken = true;
            }
        }
        if (inQuotes) {
            throw new ConfigParseError("Unclosed quote on line " + lineNo);
        }
        if (inToken) {
            args.add(current.toString());
        }
        return args;
    }
}
