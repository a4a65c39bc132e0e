/*
 * Reports the Wi-Fi state, the device's IPv4 address, a host count taken from the subnet mask, and
 * a broadcast address. The constructor caches the DHCP info and formatted netmask, and getNetCount
 * re-reads both before using them. getNetCount and getWifiIp check getWifiEnabled first and return
 * fixed values when Wi-Fi is off. getBroadcast does not use WifiManager; it walks the system
 * network interfaces instead.
 */
package com.lenovo.pleiades.conntek.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Iterator;

/** ************************************************
 * <p>
 * Description: WIFI utils
 ************************************************* */
public class WifiUtils
{
    /** TAG info. */
    private static final String TAG = "WifiUtils";

    /** WifiManager. */
    private WifiManager mWifiManager = null;

    /** DHCP information of the current network. */
    private DhcpInfo myDhcpInfo = null;

    /** Subnet mask. */
    private String mNetMask = null;

    /**
     * Constructor.
     * <p>
     * @param context Context used to obtain the WifiManager
     */
    public WifiUtils(Context context)
    {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The DHCP snapshot taken here can go out of date, which is why getNetCount fetches it
        // again rather than trusting these fields.
        myDhcpInfo = mWifiManager.getDhcpInfo();
        mNetMask = Formatter.formatIpAddress(myDhcpInfo.netmask);
    }

    /**
     * Get Net Count.
     * 
     * @return netDeviceCount
     */
    public int getNetCount()
    {
        int netDeviceCount;

        if (!getWifiEnabled())
        {
            // The same 255 is used as a fallback when the mask yields a count that is not
            // positive.
            netDeviceCount = 255;
            DMessage.Eprintf(TAG, "Wifi Close,Get NetCount Fail");
        }
        else
        {
            myDhcpInfo = mWifiManager.getDhcpInfo();
            mNetMask = Formatter.formatIpAddress(myDhcpInfo.netmask);
            netDeviceCount = 256 - Integer.parseInt(mNetMask.substring(mNetMask.lastIndexOf(".") + 1,
                    mNetMask.length()));
            if (netDeviceCount <= 0)
            {
                netDeviceCount = 255;
            }
            DMessage.Eprintf(TAG, "mNetMask: " + mNetMask);
            DMessage.Eprintf(TAG, "netDeviceCount: " + netDeviceCount);
        }
        return netDeviceCount;
    }

    /**
     * Judge wifi open.
     * <p>
     * @return boolean
     */
    public boolean getWifiEnabled()
    {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * Get the wifi IP; when wifi is closed, return the loopback address.
     * <p>
     * @return Ip
     */
    public String getWifiIp()
    {
        String ip;
        if (!getWifiEnabled())
        {
            // When Wi-Fi is off, the loopback address is returned, so callers still get a
            // parseable address string.
            ip = "127.0.0.1";
        }
        else
        {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            ip = intToIp(wifiInfo.getIpAddress());
            DMessage.Eprintf(TAG, "ip: " + ip);
        }
        return ip;
    }

    /**
     * Format Ip Address.
     * <p>
     * @param ip
     * @return Ip
     */
    private String intToIp(int ip)
    {
        // The lowest byte becomes the first octet, so 0x0101A8C0 prints as 192.168.1.1. The & 0xFF
        // on each shift strips the sign extension that a negative int would otherwise carry into
        // the top byte.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + (ip >> 24 & 0xFF);
    }

    /**
     * Get Broadcast Address.
     * <p>
     * @return Broadcast Address
     */
    public InetAddress getBroadcast()
    {
        InetAddress broadcast = null;
        try
        {
            Enumeration<NetworkInterface> list = NetworkInterface.getNetworkInterfaces();

            while (list.hasMoreElements())
            {
                NetworkInterface iface = list.nextElement();
                if (iface == null)
                {
                    continue;
                }

                // Loopback interfaces and interfaces that are down are skipped because they give
                // no usable network broadcast.
                if (iface.isLoopback() || !iface.isUp())
                {
                    continue;
                }

                Iterator<InterfaceAddress> it = iface.getInterfaceAddresses().iterator();
                while (it.hasNext())
                {
                    InterfaceAddress address = it.next();
                    if (address == null)
                    {
                        continue;
                    }

                    // getBroadcast is null for IPv6 addresses, so the first IPv4 broadcast found
                    // in enumeration order wins.
                    broadcast = address.getBroadcast();
                    if (broadcast != null)
                    {
                        DMessage.Dprintf(TAG, "Found broadcast: " + broadcast);
                        return broadcast;
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            ex.printStackTrace();
        }

        // This point is reached when no interface has a broadcast or enumeration threw. The method
        // then falls back to the limited broadcast address, and it returns null only if that
        // lookup also fails.
        DMessage.Eprintf(TAG, "Get Broadcast Error");
        try
        {
            broadcast = InetAddress.getByName("255.255.255.255");
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }

        return broadcast;
    }
}
