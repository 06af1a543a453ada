/*
 * Finds the device's local IP address, preferring the Wi-Fi interface. getLocalAddress matches the
 * Wi-Fi MAC address from WifiManager against each NetworkInterface's hardware address, then takes
 * that interface's first IPv4 address, else its first IPv6. findLocalAddress falls back to
 * findLocalIpFallback, which tries WifiManager's integer IP and then any non-loopback address.
 * formatHostAddress turns an address into a host string, putting non-IPv4 forms in brackets.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

    public class NetUtil
    {
        /** Returns the full description of an address as a network location. */
        public static String formatHostAddress(InetAddress address) {
            // A null address gives "".
            if(address != null)
            {
                // Upper-casing only changes IPv6 hex digits.
                String hostAddress = address.getHostAddress().toUpperCase();
                if (!InetAddressUtils.isIPv4Address(hostAddress)) {
                    // Remove scope ID
                    int index = hostAddress.indexOf('%');
                    // Example: "FE80::1%WLAN0" gives "[FE80::1]".
                    hostAddress = "[" + (index >= 0 ? hostAddress.substring(0, index) : hostAddress) + "]";
                }
                return hostAddress;
            }
            return "";
        }


        public static InetAddress getLocalAddress() {
            // определяем ip-адрес wifi-интерфейса
            InetAddress inetAddress = findWifiAddress(Inet4Address.class);
            if(inetAddress == null)
                inetAddress = findWifiAddress(Inet6Address.class);
            return inetAddress;
        }

        /**
         * Matches the exact runtime class, not subclasses. Returns the first match in interface
         * order, or null when nothing matches or a lookup throws.
         */
        public static <T extends InetAddress> T findWifiAddress(Class<T> inetClass)
        {
            try
            {
                // A null result means no interface matched; hasMoreElements then throws, so the
                // catch logs and null is returned.
                Enumeration<InetAddress> addresses = getWifiInterfaceAddresses();
                while (addresses.hasMoreElements())
                {
                    // проверяем что ip-адрес нужного класса
                    InetAddress address = addresses.nextElement();
                    if (address.getClass() == inetClass)
                        return inetClass.cast(address);
                }
            }
            catch (Exception ex)
            {
                ErrorLogger.logError("NetUtil", "getWifiInetAddressNew", ex);
            }
            return null;
        }

        public static Enumeration<InetAddress> getWifiInterfaceAddresses() throws Exception
        {
            // получаем mac-адрес wifi-интерфейса
            WifiManager wm = (WifiManager) CoreApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            // Example: "a4:5e:60:01:02:03" gives six bytes. Values above 0x7f become negative
            // after the cast, which matches the signed bytes from getHardwareAddress.
            String[] parts = mac.split(":");
            byte[] bytes = new byte[parts.length];
            for (int i=0; i<parts.length; i++)
            {
                bytes[i] = (byte) Integer.parseInt(parts[i], 16);
            }

            try
            {
                Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
                while (e.hasMoreElements())
                {
                    // перебираем сетевые интерфейсы, сравнивая аппаратные адреса
                    // (он же mac-адрес) с тем, что мы получил выше
                    NetworkInterface network = e.nextElement();
                    byte[] hardwareAddress = network.getHardwareAddress();
                    // Interfaces without a hardware address return null here, and Arrays.equals
                    // with null is false.
                    if (Arrays.equals(hardwareAddress, bytes))
                        return network.getInetAddresses();
                }
            }
            catch (SocketException ex)
            {
                // Only logged; the method then returns null.
                Log.wtf("WIFIIP", "Unable to NetworkInterface.getNetworkInterfaces()");
            }
            return null;
        }

        public static InetAddress findLocalAddress()
	    {
		        InetAddress result = getLocalAddress();
		        if (result == null)
			        result = findLocalIpFallback();
		        return result;
	    }

        /**
         * Tries the Wi-Fi connection's IPv4 address first, then scans all interfaces. Every
         * failure is logged and gives null.
         */
        public static InetAddress findLocalIpFallback()
        {
            try
            {
                try
                {
                    final WifiManager manager = (WifiManager) CoreApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    manager.createWifiLock("NetUtil");
                    if (manager != null)
                    {
                        final WifiInfo wifiInfo = manager.getConnectionInfo();
                        if (wifiInfo != null)
                        {
                            int ip = wifiInfo.getIpAddress();
                            if (ip != 0)
                                return InetAddress.getByName(String.format("%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff));
                        }
                    }
                }
                catch(Exception ex)
                {
                    ErrorLogger.logError("NetUtil", "wifi ip", ex);
                }

                List<NetworkInterface> nics = Collections.list(NetworkInterface.getNetworkInterfaces());

                // addFirst puts every IPv4 address ahead of every IPv6 one. Among IPv4 addresses,
                // the last one found ends up first.
                LinkedList<InetAddress> addresses = new LinkedList<>();
                for (final NetworkInterface nic : nics)
                {
                    for (final InetAddress addr : Collections.list(nic.getInetAddresses()))
                    {
                        if (!addr.isLoopbackAddress())
                        {
                            if (addr instanceof Inet4Address)
                            {
                                addresses.addFirst(addr);
                            }
                            else
                            {
                                addresses.addLast(addr);
                            }
                        }
                    }
                }

                // Empty when only loopback addresses exist, giving null.
                if (addresses.size() > 0)
                    return addresses.getFirst();

                return null;
            }
            catch (final Exception ex)
            {
                ErrorLogger.logError("NetUtil", "findLocalIPAddressOld", ex);
                return null;
            }
        }


    }
