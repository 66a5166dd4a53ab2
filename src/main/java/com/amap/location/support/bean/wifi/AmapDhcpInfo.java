package com.amap.location.support.bean.wifi;

/**
 * The DHCP values of the wifi connection, as the platform gives them.
 */
public class AmapDhcpInfo {
    /**
     * Values stay as the platform's ints; leaseDuration is in seconds.
     */
    public int ipAddress;
    public int gateway;
    public int netmask;
    public int dns1;
    public int dns2;
    public int serverAddress;
    public int leaseDuration;
}
