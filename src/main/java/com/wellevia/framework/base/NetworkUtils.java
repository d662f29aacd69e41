/*
 * Network helpers. Static methods read a local IPv4 or other address, the Wi-Fi IP, the active
 * network type and the mobile subtype. A singleton keeps the application context and
 * ConnectivityManager for connectivity checks, the carrier APN proxy lookup, and an optional Wi-Fi
 * lock paired with a partial wake lock. The lock methods are gated by mIsOpen:
 * setWifiPowerLock(true) must come first, or acquireWifiPowerLock and releaseWifiPowerLock do
 * nothing. Most lookups catch exceptions, print them and fall back to an empty string,
 * Constants.INVALID_VALUE, -1, false or null.
 */
package com.wellevia.framework.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.wellevia.framework.base.ad.Constants;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public final class NetworkUtils {

    /**
     * 600000 ms is 10 minutes, so each wake-lock acquire releases itself after that even without
     * releaseWakeLock.
     */
    private static final long WAKELOCK_TIMEOUT_MS = 600000;// 设置WakeLock超时时间

    private static final String WIFILOCK_NAME = "WIFILOCK";

    private static final String WAKELOCK_NAME = "wellevia:WAKELOCK";

    /**
     * Guarded by the class-level synchronization of getInstance; it is created once and never
     * cleared.
     */
    private static NetworkUtils INSTANCE;

    private final Context mContext;

    private ConnectivityManager mConnectivityManager;

    /**
     * Written only by setWifiPowerLock, and read inside the synchronized acquire and release
     * methods.
     */
    private volatile boolean mIsOpen;

    private volatile PowerManager.WakeLock mWakeLock;

    private volatile WifiManager.WifiLock mWifiLock;

    private NetworkUtils(Context context) {

        // The singleton keeps the application context, not the caller's, so it stays tied to the
        // app's lifetime and not to a shorter-lived component.
        mContext = context.getApplicationContext();
        mConnectivityManager = (ConnectivityManager) mContext
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    // 获得WakeLock锁
    private void acquireWakeLock(boolean isReferenceCount) {
        // The lock is created once and reused. Its reference-counting mode is fixed when it is
        // created, so a later call with a different flag has no effect on it. Every call acquires
        // with the 10-minute timeout.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_NAME);
            mWakeLock.setReferenceCounted(isReferenceCount);
        }
        mWakeLock.acquire(WAKELOCK_TIMEOUT_MS);
    }

    // 获得WifiLock锁
    private void acquireWifiLock(boolean isReferenceCount) {
        // The Wi-Fi lock is created the same lazy way but acquired with no timeout, so it is held
        // until releaseWifiLock runs.
        if (mWifiLock == null) {
            WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
            mWifiLock = wm.createWifiLock(WIFILOCK_NAME);
            mWifiLock.setReferenceCounted(isReferenceCount);
        }
        mWifiLock.acquire();
    }

    /**
     * The first non-null context fixes the stored application context; later calls use their
     * context only for the null check.
     */
    public static synchronized NetworkUtils getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null.");
        }
        if (INSTANCE == null) {
            INSTANCE = new NetworkUtils(context);
        }
        return INSTANCE;
    }

    public static String getIpv4Ip() {
        String ipAddress = "";
        try {
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface networkInterface = e.nextElement();
                Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress address = enumIpAddr.nextElement();
                    // Returns the first non-loopback IPv4 address in the interface enumeration
                    // order, or an empty string if there is none or the lookup throws.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        ipAddress = address.getHostAddress().toString();
                        return ipAddress;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ipAddress;
    }

    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                    .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Any address family is accepted here, unlike getIpv4Ip, so the first
                    // non-loopback address may be IPv6. The fallback is Constants.INVALID_VALUE.
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Constants.INVALID_VALUE;
    }

    public static String getNetType(Context context) {
        String type = Constants.INVALID_VALUE;
        try {
            ConnectivityManager cm = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // No active network returns INVALID_VALUE. Types other than mobile and Wi-Fi also fall
            // through to it.
            if (ni == null) {
                return type;
            }

            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                return is3G(context) ? "" : "";
            }
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return type;
    }

    /**
     * 获得当前设备的wifi ip
     *
     * @return String
     */
    public static String getWifiIp(Context pContext) {
        Context context = pContext.getApplicationContext();
        // If getApplicationContext returns null, the passed context is used to get the
        // WifiManager.
        WifiManager wifiManager = (WifiManager) (context != null ? context : pContext).getSystemService(Context.WIFI_SERVICE);
        try {
            // A missing manager, missing connection info, or an exception while reading it all map
            // to "no wifi".
            if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
                return "no wifi";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "no wifi";
        }
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        return intToIp(ipAddress);
    }

    private static String intToIp(int paramInt) {
        return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "."
            + (0xFF & paramInt >> 16) + "." + (0xFF & paramInt >> 24);
    }

    public static boolean is3G(Context context) {
        boolean isNetworkTypeWap = false;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
            // With no active network, activeNetInfo is null; the exception is caught and the
            // method returns false.
            int netType = activeNetInfo.getSubtype();

            // These ten subtypes return true, LTE among them. Any other subtype, such as EDGE,
            // leaves the result false.
            switch (netType) {
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    isNetworkTypeWap = true;
                    break;

                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    isNetworkTypeWap = true;
                    break;

                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    isNetworkTypeWap = true;
                    break;

                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    isNetworkTypeWap = true;
                    break;

                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    isNetworkTypeWap = true;
                    break;

                case TelephonyManager.NETWORK_TYPE_HSPA:
                    isNetworkTypeWap = true;
                    break;

                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    isNetworkTypeWap = true;
                    break;

                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    isNetworkTypeWap = true;
                    break;

                case TelephonyManager.NETWORK_TYPE_LTE:
                    isNetworkTypeWap = true;
                    break;

                case TelephonyManager.NETWORK_TYPE_UMTS:
                    isNetworkTypeWap = true;
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isNetworkTypeWap;
    }

    public static boolean isWifi(Context context) {
        boolean isWifi = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // A null active network throws here; the exception is caught and the method returns
            // false.
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                isWifi = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isWifi;
    }

    private void releaseWakeLock() {
        // The lock is released only if held. The field is then cleared, so the next acquire
        // creates a fresh lock with the reference-count flag passed at that time.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    // 释放WifiLock锁
    private void releaseWifiLock() {
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
            mWifiLock = null;
        }
    }

    /**
     * Both locks are acquired non-reference-counted, so a single release frees each of them
     * however many acquires came before.
     */
    public synchronized void acquireWifiPowerLock() {
        if (mIsOpen) {
            acquireWifiLock(false);
            acquireWakeLock(false);
        }
    }

    public boolean checkNetworkState() {
        boolean flag = false;
        try {
            // Returns true only when a manager exists, there is an active network and it reports
            // itself available.
            if (mConnectivityManager != null && mConnectivityManager.getActiveNetworkInfo() != null
                && mConnectivityManager.getActiveNetworkInfo().isAvailable()) {
                flag = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return flag;
    }

    public InetSocketAddress getAPNProxy() {
        InetSocketAddress apnProxy = null;
        // The APN is queried only on mobile; Wi-Fi or no connection returns null.
        if (getNetworkType() == ConnectivityManager.TYPE_MOBILE) {
            Uri uri = Uri.parse("content://telephony/carriers/preferapn");
            String proxyHost = null;
            int proxyPort = -1;
            Cursor mCursor = null;
            try {
                mCursor = mContext.getContentResolver().query(uri, null, null, null,
                    null);
            } catch (SecurityException ex) {
                ex.printStackTrace();
            }
            if (mCursor != null) {
                try {
                    if (mCursor.moveToFirst()) {
                        int colHost = mCursor.getColumnIndex("proxy");
                        int colPort = mCursor.getColumnIndex("port");
                        if (colHost >= 0) {
                            proxyHost = mCursor.getString(colHost);
                            // When a proxy column exists, the port defaults to 80. For example,
                            // "8080" gives 8080, while "", "abc", "0" or "70000" all give 80.
                            proxyPort = 80;
                            String portStr = colPort >= 0 ? mCursor.getString(colPort) : null;
                            try {
                                if (portStr != null && !portStr.isEmpty()) {
                                    proxyPort = Integer.parseInt(portStr);
                                }
                            } catch (NumberFormatException e) {
                                proxyPort = 80; // 默认的端口号
                            }
                            if (proxyPort <= 0 || proxyPort > 65535) {
                                proxyPort = 80;
                            }
                        }
                    }
                } finally {
                    // Runs even if a column read throws, so the cursor is always closed once
                    // opened.
                    mCursor.close();
                }
            }
            // A blank or missing host means no proxy, and the method returns null.
            if (proxyHost != null && proxyHost.trim().length() > 0) {
                apnProxy = new InetSocketAddress(proxyHost, proxyPort);
            }
        }
        return apnProxy;
    }

    @SuppressLint("MissingPermission")
    public int getNetworkType() {
        // Returns -1 when there is no connected network or the lookup throws.
        int netType = -1;
        try {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                netType = networkInfo.getType();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return netType;
    }

    public synchronized void releaseWifiPowerLock() {
        if (mIsOpen) {
            releaseWifiLock();
            releaseWakeLock();
        }
    }

    public synchronized void setWifiPowerLock(boolean isOpen) {
        // Acquire and release both read this flag when called. Locks acquired while it was true
        // are released only by a release call made while it is still true.
        mIsOpen = isOpen;
    }

}
