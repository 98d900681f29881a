package mx.talrilix.model;

/**
 * A secure Wi-Fi (WPA2-Enterprise) profile to add on the device: the RADIUS server name that
 * must match, the SSID and whether it is hidden, the user's identity and password, and whether
 * the account has a mobile line.
 */
public class ConfigHotspot {

    private String serverName;
    private String ssid;
    private boolean hidden;
    private String userName;
    private String password;
    private boolean mobile;

    public ConfigHotspot(String serverName, String ssid, boolean hidden, String userName, String password,
                         boolean mobile) {
        this.serverName = serverName;
        this.ssid = ssid;
        this.hidden = hidden;
        this.userName = userName;
        this.password = password;
        this.mobile = mobile;
    }

    public String getServerName() {
        return serverName;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public boolean isMobile() {
        return mobile;
    }
}
