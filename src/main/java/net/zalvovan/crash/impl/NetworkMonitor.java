/*
 * Classifies the active connection as wifi, 2g, 3g, lte, disconnected or unknown, and reads the
 * carrier's country and network codes once, in init. init must first run with a non-null Context.
 * Until then, context and connectivityManager stay null, getNetworkKind returns unknown and
 * getCarrierCode returns null.
 */
package net.zalvovan.crash.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

class NetworkMonitor {

    public static final String DISCONNECTED = "disconnected";
    public static final String UNKNOWN = "unknown";

    public static final String NETWORK_2G = "2g";
    public static final String NETWORK_3G = "3g";
    public static final String NETWORK_LTE = "lte";
    public static final String NETWORK_WIFI = "wifi";


    private Context context;
    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;
    private PackageManager packageManager;

    /**
     * True only when the device reports the telephony feature; only then are carrier codes split
     * from the operator string.
     */
    private boolean hasTelephony = false;

    private CarrierCode carrierCode;

    public static NetworkMonitor getInstance() {
        return NetworkMonitorHolder.INSTANCE;
    }




    /**
     * A null context returns at once and leaves every field unset.
     */
    public void init(Context context) {
        if (null == context) {
            return;
        }
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.carrierCode = new CarrierCode();
        // These defaults stay in place when the network-state permission is missing, the operator
        // string is empty or the device lacks telephony.
        carrierCode.setMcc("000");
        carrierCode.setMnc("00");

        String packageName = context.getPackageName();

        // Without this permission no system services are fetched, so connectivityManager stays
        // null and getNetworkKind reports unknown.
        if (packageManager.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, packageName) == PackageManager.PERMISSION_GRANTED) {

            this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            this.packageManager = context.getPackageManager();
            this.hasTelephony = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

            String networkOperator = telephonyManager.getNetworkOperator();
            if (!TextUtils.isEmpty(networkOperator)) {
                if (hasTelephony) {
                    // The first three characters become the country code and the rest the network
                    // code; for example, "310260" gives 310 and 260.
                    String mcc = networkOperator.substring(0, 3);
                    String mnc = networkOperator.substring(3);

                    carrierCode.setMcc(mcc);
                    carrierCode.setMnc(mnc);
                }
            }
        }
    }

    public String getNetworkKind() {
        if (null == context) {
            return UNKNOWN;
        }

        if (null == connectivityManager) {
            return UNKNOWN;
        }

        // No active network means disconnected, and this is checked before the type is read.
        if (null == connectivityManager.getActiveNetworkInfo()) {
            return DISCONNECTED;
        }

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A second query can still return null if the network drops between the calls, which gives
        // unknown.
        if (info == null) return UNKNOWN;
        int type = info.getType();
        if(type == ConnectivityManager.TYPE_MOBILE) { //전송방식이 이동통신인 경우
            int subtype = info.getSubtype();
            switch(subtype) {
                case TelephonyManager.NETWORK_TYPE_UMTS:	//UMTS 3G
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_CDMA:			//CDMA 2G
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NETWORK_2G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NETWORK_LTE;

                default:
                    return UNKNOWN;
            }
        }
        // Other transport types, and mobile subtypes not listed above, give unknown.
        if(ConnectivityManager.TYPE_WIFI == type) {  //전송방식이 와이파이인 경우
            return NETWORK_WIFI;
        }
        return UNKNOWN;
    }

    public CarrierCode getCarrierCode() {
        return this.carrierCode;
    }
}
