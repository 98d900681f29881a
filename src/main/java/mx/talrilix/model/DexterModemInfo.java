/*
 * Stores modem and Wi-Fi details both as an ActiveAndroid row and as Gson-mapped JSON: a display
 * flag, a network name, a password, peers, a Wi-Fi status, a router-offline flag, cmaddrs, cmid
 * and model. There is no @Table here, so ActiveAndroid names the table after the class, and each
 * bare @Column takes its field's name.
 */
package mx.talrilix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.google.gson.annotations.Expose;

public class DexterModemInfo extends Model {

    @Column @Expose
    private boolean displayWifiInfo = false;
    @Column @Expose
    private String wifiName = "";
    @Column @Expose
    private String wifiPass = "";
    @Column @Expose
    private String wifiPeers = "";
    @Column @Expose
    private boolean wifiStatus = false;
    @Column @Expose
    private boolean routerOffline = false;
    @Column @Expose
    private String cmaddrs = "";
    @Column @Expose
    private String cmid = "";
    @Column @Expose
    private String model = "";

    public String getCmaddrs() {
        return cmaddrs;
    }

    public void setCmaddrs(String cmaddrs) {
        this.cmaddrs = cmaddrs;
    }

    public String getCmid() {
        return cmid;
    }

    public void setCmid(String cmid) {
        this.cmid = cmid;
    }

    public boolean isDisplayWifiInfo() {
        return displayWifiInfo;
    }

    public void setDisplayWifiInfo(boolean displayWifiInfo) {
        this.displayWifiInfo = displayWifiInfo;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiPass() {
        return wifiPass;
    }

    public void setWifiPass(String wifiPass) {
        this.wifiPass = wifiPass;
    }

    public String getWifiPeers() {
        return wifiPeers;
    }

    public void setWifiPeers(String wifiPeers) {
        this.wifiPeers = wifiPeers;
    }

    public boolean isWifiStatus() {
        return wifiStatus;
    }

    public void setWifiStatus(boolean wifiStatus) {
        this.wifiStatus = wifiStatus;
    }

    public boolean isRouterOffline() {
        return routerOffline;
    }

    public void setRouterOffline(boolean routerOffline) {
        this.routerOffline = routerOffline;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
