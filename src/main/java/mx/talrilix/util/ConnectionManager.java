/*
 * Registers, looks up and removes WPA2-Enterprise Wi-Fi profiles built from hotspot credentials.
 * From Android 10 on it does this through network suggestions; on older releases it adds
 * WifiConfiguration entries directly. The methods share a SharedPreferences file, "HOTSPOT":
 * conect writes the last SSID ("NAME"), a day-first two-digit-year date ("fecha") and, for an
 * accepted suggestion, a flag ("ADD_10"). addNetwork reads these keys to choose between connecting
 * at once and showing a dialog, isNetworkAddedCaducadaSharePreferences checks their age, and
 * deleteRed clears them. Most methods catch every exception, so a failure shows up only in the log
 * or not at all.
 */
package mx.talrilix.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mx.talrilix.app.Dialogs.DialogHotspot;
import mx.talrilix.app.TalriLixApplication;
import mx.talrilix.model.ConfigHotspot;

import static android.content.Context.MODE_PRIVATE;

public class ConnectionManager {
    /**
     * PEM text of the CA certificate used to check the server during TTLS; it is parsed once into
     * CA_CERT0.
     */
    private static final String CA_CERT0_STRING = "-----BEGIN CERTIFICATE-----\n" +
            "MIIDxTCCAq2gAwIBAgIBADANBgkqhkiG9w0BAQsFADCBgzELMAkGA1UEBhMCVVMx\n" +
            "EDAOBgNVBAgTB0FyaXpvbmExEzARBgNVBAcTClNjb3R0c2RhbGUxGjAYBgNVBAoT\n" +
            "EUdvRGFkZHkuY29tLCBJbmMuMTEwLwYDVQQDEyhHbyBEYWRkeSBSb290IENlcnRp\n" +
            "ZmljYXRlIEF1dGhvcml0eSAtIEcyMB4XDTA5MDkwMTAwMDAwMFoXDTM3MTIzMTIz\n" +
            "NTk1OVowgYMxCzAJBgNVBAYTAlVTMRAwDgYDVQQIEwdBcml6b25hMRMwEQYDVQQH\n" +
            "EwpTY290dHNkYWxlMRowGAYDVQQKExFHb0RhZGR5LmNvbSwgSW5jLjExMC8GA1UE\n" +
            "AxMoR28gRGFkZHkgUm9vdCBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkgLSBHMjCCASIw\n" +
            "DQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAL9xYgjx+lk09xvJGKP3gElY6SKD\n" +
            "E6bFIEMBO4Tx5oVJnyfq9oQbTqC023CYxzIBsQU+B07u9PpPL1kwIuerGVZr4oAH\n" +
            "/PMWdYA5UXvl+TW2dE6pjYIT5LY/qQOD+qK+ihVqf94Lw7YZFAXK6sOoBJQ7Rnwy\n" +
            "DfMAZiLIjWltNowRGLfTshxgtDj6AozO091GB94KPutdfMh8+7ArU6SSYmlRJQVh\n" +
            "GkSBjCypQ5Yj36w6gZoOKcUcqeldHraenjAKOc7xiID7S13MMuyFYkMlNAJWJwGR\n" +
            "tDtwKj9useiciAF9n9T521NtYJ2/LOdYq7hfRvzOxBsDPAnrSTFcaUaz4EcCAwEA\n" +
            "AaNCMEAwDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8EBAMCAQYwHQYDVR0OBBYE\n" +
            "FDqahQcQZyi27/a9BUFuIMGU2g/eMA0GCSqGSIb3DQEBCwUAA4IBAQCZ21151fmX\n" +
            "WWcDYfF+OwYxdS2hII5PZYe096acvNjpL9DbWu7PdIxztDhC2gV7+AJ1uP2lsdeu\n" +
            "9tfeE8tTEH6KRtGX+rcuKxGrkLAngPnon1rpN5+r5N9ss4UXnT3ZJE95kTXWXwTr\n" +
            "gIOrmgIttRD02JDHBHNA7XIloKmf7J6raBKZV8aPEjoJpL1E/QYVN8Gb5DKj7Tjo\n" +
            "2GTzLH4U/ALqn83/B2gX2yKQOC16jdFU8WnjXzPKej17CuPKf1855eJ1usV2GDPO\n" +
            "LPAvTK33sefOT6jEm0pUBsV/fdUID+Ic/n4XuKxe9tQWskMJDE32p2u0mYRlynqI\n" +
            "4uJEvlz36hz1\n" +
            "-----END CERTIFICATE-----\n";
    /**
     * Built during class initialization. If parsing fails, loadCertificate returns null and this
     * field stays null for every profile below.
     */
    public static final X509Certificate CA_CERT0 =
            loadCertificate(CA_CERT0_STRING);

    public static void conect(ConfigHotspot configHotspot, Context c) {
        try {
            // From Android 10 (Q) the profile is offered as a network suggestion. Older releases
            // fall through to the WifiConfiguration path in the else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WifiManager wifiManager =
                        (WifiManager)c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
                // The identity is the lowercased user name followed by a fixed suffix after '%',
                // then trimmed. Trim runs after concat, so it removes leading spaces of the name
                // but not trailing ones, which end up inside the string.
                enterpriseConfig.setIdentity(configHotspot.getUserName().toLowerCase().concat("%izziApp").trim());
                enterpriseConfig.setPassword(configHotspot.getPassword().trim());
                // EAP-TTLS with PAP as the inner method. The server must present a chain to
                // CA_CERT0 and a name matching the config's server-name suffix.
                enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);
                enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.PAP);
                enterpriseConfig.setCaCertificate(CA_CERT0);
                enterpriseConfig.setDomainSuffixMatch(configHotspot.getServerName());
                // The mobile SSID literal gets priority 2,000,000,000 and every other SSID gets
                // 1,000,000,000, so the mobile profile ranks above the others this class adds.
                WifiNetworkSuggestion suggestion =
                        new WifiNetworkSuggestion.Builder()
                                .setSsid(configHotspot.getSsid())
                                .setPriority(
                                        configHotspot.getSsid().equals("izzi WiFi Movil") ? 2000000000 : 1000000000)
                                .setIsHiddenSsid(configHotspot.isHidden())
                                .setWpa2EnterpriseConfig(enterpriseConfig)
                                .build();

                final List<WifiNetworkSuggestion> suggestionsList =
                        new ArrayList<WifiNetworkSuggestion>();
                suggestionsList.add(suggestion);

                // Removing the identical suggestion first means the add call registers it anew
                // with the current credentials.
                wifiManager.removeNetworkSuggestions(suggestionsList);
                // A status of 0 is WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS; any other value
                // means the system rejected the list.
                int status = wifiManager.addNetworkSuggestions(suggestionsList);
                // Bookkeeping is skipped for the mobile SSID. For other SSIDs, ADD_10 is written
                // only on success, but NAME and fecha are written whatever the status.
                if (!configHotspot.getSsid().equals("izzi WiFi Movil")) {
                    if (status == 0) {
                        SharedPreferences.Editor editor = c.getSharedPreferences("HOTSPOT", MODE_PRIVATE).edit();
                        editor.putBoolean("ADD_10", true);
                        editor.apply();
                    }
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
                    Date date = new Date();
                    String strDate = dateFormat.format(date);
                    SharedPreferences.Editor editor = c.getSharedPreferences("HOTSPOT", MODE_PRIVATE).edit();
                    editor.putString("NAME", configHotspot.getSsid());
                    editor.putString("fecha", strDate);
                    editor.apply();
                }
            } else {
                WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
                WifiConfiguration wifiConfig = new WifiConfiguration();
                // WifiConfiguration.SSID takes a plain-text SSID wrapped in double quotes; the
                // lookups below compare against the same quoted form.
                wifiConfig.SSID = "\"" + configHotspot.getSsid() + "\"";
                wifiConfig.priority = configHotspot.getSsid().equals("izzi WiFi Movil") ? 2000000000 : 1000000000;
                wifiConfig.hiddenSSID = configHotspot.isHidden();
                WifiEnterpriseConfig wifiEnterpriseConfig = new WifiEnterpriseConfig();
                wifiConfig.status = WifiConfiguration.Status.ENABLED;
                wifiEnterpriseConfig.setIdentity(configHotspot.getUserName().toLowerCase().concat("%izziApp").trim());
                wifiEnterpriseConfig.setPassword(configHotspot.getPassword().trim());
                wifiEnterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);
                wifiEnterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.PAP);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                wifiConfig.enterpriseConfig = wifiEnterpriseConfig;
                SharedPreferences sharedPreferences = c.getSharedPreferences("HOTSPOT", MODE_PRIVATE);
                // "no existe" is the sentinel default meaning that no SSID has been stored; it is
                // used the same way throughout this class.
                String name = sharedPreferences.getString("NAME", "no existe");
                // This checks the previously stored SSID, not the one being added now.
                boolean exist = isNetworkAdded(name, c);
                // This branch runs only on exactly Android 8.0 (API 26), because this path already
                // requires SDK_INT below Q. API 27, 28 and earlier releases take the else branch.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                    wifiManager.addNetwork(wifiConfig);
                    if (ActivityCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // getConfiguredNetworks needs location permission here. Without it the
                        // profile is still added but not enabled. The loop enables only the first
                        // entry whose quoted SSID matches.
                        for (WifiConfiguration conf : wifiManager.getConfiguredNetworks()) {
                            if (conf.SSID != null && conf.SSID.equals("\"" + configHotspot.getSsid() + "\"")) {
                                int netId = conf.networkId;
                                wifiManager.enableNetwork(netId, true);
                                break;
                            }
                        }
                    }
                } else {
                    // If a stored SSID exists and is still configured, the profile is only added.
                    // Otherwise the device is disconnected, switched to the new network with
                    // enableNetwork(id, true), which disables the other networks, and reconnected.
                    if (isNetworkAddedSharePreferences(c) && exist) {
                        wifiManager.addNetwork(wifiConfig);
                    } else {
                        wifiManager.addNetwork(wifiConfig);
                        if (ActivityCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            for (WifiConfiguration conf : wifiManager.getConfiguredNetworks()) {
                                if (conf.SSID != null && conf.SSID.equals("\"" + configHotspot.getSsid() + "\"")) {
                                    wifiManager.disconnect();
                                    wifiManager.enableNetwork(conf.networkId, true);
                                    wifiManager.reconnect();
                                    break;
                                }
                            }
                        }
                    }
                }
                // This is the same bookkeeping as on the Q path, except that ADD_10 is never set
                // on older releases.
                if (!configHotspot.getSsid().equals("izzi WiFi Movil")) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
                    Date date = new Date();
                    String strDate = dateFormat.format(date);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("NAME", configHotspot.getSsid());
                    editor.putString("fecha", strDate);
                    editor.apply();
                }
            }
        } catch (Exception e) {
            // Any failure, including a null field in configHotspot, is printed and dropped, so the
            // caller cannot tell success from failure.
            e.printStackTrace();
        }
    }

    /**
     * Adds a hidden SSID using EAP-AKA, which authenticates with the SIM. That is why no identity,
     * password or CA certificate is set. There is no version check, so this WifiConfiguration path
     * runs on every release.
     */
    public static void conectIzziMovil(Context c) {
        try {
            WifiManager wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
            WifiConfiguration wifiConfig = new WifiConfiguration();
            wifiConfig.SSID = "\"" + "izzi WiFi Seguro" + "\"";

            wifiConfig.priority = 1000000000;
            wifiConfig.hiddenSSID = true;
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            // Both WPA_EAP and IEEE8021X key management are allowed, so either kind of enterprise
            // network with this SSID can match.
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.AKA);
            wifiConfig.enterpriseConfig = enterpriseConfig;

            wifiManager.getConnectionInfo().getSupplicantState();
            wifiManager.setWifiEnabled(true);
            wifiManager.addNetwork(wifiConfig);
                // As in conect, the forced disconnect, enable and reconnect happen only when
                // location permission allows the configured list to be read.
                if (ActivityCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    for (WifiConfiguration conf : wifiManager.getConfiguredNetworks()) {
                        if (conf.SSID != null && conf.SSID.equals("\"" + "izzi WiFi Seguro" + "\"")) {
                            wifiManager.disconnect();
                            wifiManager.enableNetwork(conf.networkId, true);
                            wifiManager.reconnect();
                            break;
                        }
                    }
            }
            System.out.println("Enterprise Config: " + wifiConfig.enterpriseConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if a configured network has exactly the quoted, case-sensitive SSID. An
     * empty list gives false. Without permission, or when the list is null, the networkSSID
     * argument is ignored and the answer only says whether any SSID is stored in preferences.
     */
    public static boolean isNetworkAdded(String networkSSID, Context c) {
        WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        if (ActivityCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return isNetworkAddedSharePreferences(c);
        }
        List<WifiConfiguration> configuredWifiList = wifiManager.getConfiguredNetworks();
        if (configuredWifiList == null) {
            return isNetworkAddedSharePreferences(c);
        }
        for (int i = 0; i < configuredWifiList.size(); i++){
            if (configuredWifiList.get(i).SSID != null && configuredWifiList.get(i).SSID.contentEquals("\"" + networkSSID + "\""))
                return true;
        }
        return false;
    }

    /**
     * True whenever NAME holds anything other than the sentinel, whether or not the network still
     * exists on the device.
     */
    public static boolean isNetworkAddedSharePreferences(Context c) {
        SharedPreferences sharedPreferences = c.getSharedPreferences("HOTSPOT", MODE_PRIVATE);
        String name = sharedPreferences.getString("NAME", "no existe");
        return !name.equals("no existe");
    }

    /**
     * Reports whether the stored fecha is more than 30 days away from today, in either direction
     * because of Math.abs. Both sides are reformatted to day precision first, so the time of day
     * plays no part.
     */
    public static boolean isNetworkAddedCaducadaSharePreferences(Context c) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
        Date date = new Date();
        String strDate = dateFormat.format(date);
        SharedPreferences sharedPreferences = c.getSharedPreferences("HOTSPOT", MODE_PRIVATE);
        String name = sharedPreferences.getString("fecha", "no existe");
        // f1 is set only inside the try; it is not used after the catch.
        Date f1 = null;
        long diffDays = 0;
        try {
            f1 = dateFormat.parse(strDate);
            Date f2 = dateFormat.parse(name);

            long dif = f1.getTime() - f2.getTime();
            // The conversion truncates. A span of exactly 31 days gives 31 and returns true, 30
            // days returns false, and 30 days plus 23 hours also counts as 30.
            diffDays = TimeUnit.DAYS.convert(Math.abs(dif), TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            // A missing fecha reads as "no existe", fails to parse and lands here. It returns true
            // because the sentinel never equals today's date.
            return !strDate.equals(name);
        }
        return diffDays  > 30;
    }

    /**
     * Connects straight away when a stored SSID is both recorded and found by isNetworkAdded, or
     * when a suggestion was accepted earlier (ADD_10). Otherwise it hands configHotspot to
     * DialogHotspot instead. Without location permission, the first condition reduces to "NAME is
     * stored".
     */
    public static void addNetwork(Activity c, FragmentManager supportFragmentManager, ConfigHotspot configHotspot) {
        SharedPreferences sharedPreferences = c.getSharedPreferences("HOTSPOT", MODE_PRIVATE);
        String name = sharedPreferences.getString("NAME", "no existe");
        boolean add10 = sharedPreferences.getBoolean("ADD_10", false);
        boolean exist = isNetworkAdded(name, c);
        if ((isNetworkAddedSharePreferences(c) && exist) ||  add10) {
            conect(configHotspot, c);
        } else {
            try {
                DialogHotspot dialogHotspot = new DialogHotspot();
                dialogHotspot.setConfigHotspot(configHotspot);
                // Any exception thrown while showing the dialog is dropped, so nothing is shown
                // and nothing is reported.
                dialogHotspot.show(supportFragmentManager, "dialog");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removes the mobile profile first, then this app's other profiles, and clears the HOTSPOT
     * bookkeeping. The two try blocks are independent, so a failure in the first still lets the
     * second run.
     */
    public static void deleteRed(Context c) {
        deleteRedIzziMovil(c);
        try {
            SharedPreferences sharedPreferences = c.getSharedPreferences("IZZI_MOVIL", MODE_PRIVATE);
            sharedPreferences.getString("izzi_movil", "izzi internet");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WifiManager wifiManager =
                        (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
                // The suggestion is rebuilt from the current account's e-mail and secret. If
                // either lookup throws, the catch also skips clearing the preferences on this
                // path.
                enterpriseConfig.setIdentity(TalriLixApplication.Companion.getCuenta().getCvEmail().toLowerCase().concat("%izziApp").trim());
                enterpriseConfig.setPassword(TalriLixApplication.Companion.getCredentials().getSecret().trim());
                enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);
                enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.PAP);
                enterpriseConfig.setCaCertificate(CA_CERT0);
                enterpriseConfig.setDomainSuffixMatch("*.hotspot-auth.example");
                WifiNetworkSuggestion suggestion =
                        new WifiNetworkSuggestion.Builder()
                                .setSsid("izzi WiFi Seguro")
                                .setPriority(1000000000)
                                .setIsHiddenSsid(true)
                                .setWpa2EnterpriseConfig(enterpriseConfig)
                                .build();

                final List<WifiNetworkSuggestion> suggestionsList =
                        new ArrayList<WifiNetworkSuggestion>();
                suggestionsList.add(suggestion);

                wifiManager.removeNetworkSuggestions(suggestionsList);
                // Unlike the cleanup below, this also removes ADD_10, so addNetwork will show the
                // dialog again.
                SharedPreferences.Editor editor = c.getSharedPreferences("HOTSPOT", MODE_PRIVATE).edit();
                editor.remove("NAME");
                editor.remove("fecha");
                editor.remove("ADD_10");
                editor.apply();
            }
        } catch (Exception e) {
        }
        // On Android 10 and later, NAME was just removed above, and apply updates the in-memory
        // preferences at once. This read therefore returns the sentinel, and only the fixed-SSID
        // removal runs before the early return.
        try {
            SharedPreferences sharedPreferences = c.getSharedPreferences("HOTSPOT", MODE_PRIVATE);
            String name = sharedPreferences.getString("NAME", "no existe");
            if (name.equals("no existe")) {
                WifiManager wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (ActivityCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    for(WifiConfiguration i : wifiManager.getConfiguredNetworks()) {
                        // The match ignores case and quotes. A configured entry with a null SSID
                        // throws here, and the catch ends the whole loop.
                        if(i.SSID.toLowerCase().replace("\"", "").equals("..izzi App".toLowerCase())) {
                            wifiManager.removeNetwork(i.networkId);
                            wifiManager.saveConfiguration();
                        }
                    }
                }
                return;
            }
            WifiManager wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (ActivityCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                for(WifiConfiguration i : wifiManager.getConfiguredNetworks()) {
                    // Removes every configured network whose SSID, unquoted, equals the stored
                    // name ignoring case. It then clears NAME and fecha but leaves ADD_10.
                    if(i.SSID.toLowerCase().replace("\"", "").equals(name.toLowerCase())) {
                        wifiManager.removeNetwork(i.networkId);
                        wifiManager.saveConfiguration();
                    }
                }
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("NAME");
            editor.remove("fecha");
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * On Android 10 and later it withdraws the mobile suggestion, rebuilt with the same fields
     * conect uses. On every release it then removes configured networks named like the mobile
     * SSID. The second block runs even if the first throws.
     */
    public static void deleteRedIzziMovil(Context c) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WifiManager wifiManager =
                        (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
                enterpriseConfig.setIdentity(TalriLixApplication.Companion.getCuenta().getCvEmail().toLowerCase().concat("%izziApp").trim());
                enterpriseConfig.setPassword(TalriLixApplication.Companion.getCredentials().getSecret().trim());
                enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);
                enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.PAP);
                enterpriseConfig.setCaCertificate(CA_CERT0);
                enterpriseConfig.setDomainSuffixMatch("*.hotspot-auth.example");
                WifiNetworkSuggestion suggestion =
                        new WifiNetworkSuggestion.Builder()
                                .setSsid("izzi WiFi Movil")
                                .setPriority(2000000000)
                                .setIsHiddenSsid(true)
                                .setWpa2EnterpriseConfig(enterpriseConfig)
                                .build();

                final List<WifiNetworkSuggestion> suggestionsList =
                        new ArrayList<WifiNetworkSuggestion>();
                suggestionsList.add(suggestion);

                wifiManager.removeNetworkSuggestions(suggestionsList);
                System.out.println("asdar");
            }
        } catch (Exception e) {
        }
        try {
            WifiManager wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (ActivityCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                for(WifiConfiguration i : wifiManager.getConfiguredNetworks()) {
                    // The lowercase literal is compared with the SSID after lowercasing it and
                    // removing its quotes, so the match ignores case and quoting.
                    if(i.SSID.toLowerCase().replace("\"", "").equals("izzi wifi movil")) {
                        wifiManager.removeNetwork(i.networkId);
                        wifiManager.saveConfiguration();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses PEM text with the X.509 CertificateFactory; on any error it prints the stack trace
     * and returns null.
     */
    private static X509Certificate loadCertificate(String caCert) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(caCert.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
