/*
 * Checks network reachability and prints the results to standard output. isAddressAvailable
 * resolves a host and reports whether it is IPv4 or IPv6. It then pings the host once over the
 * default route and once through each local network interface, listing each interface's addresses.
 * isReachable instead tries a TCP connection to a given port from a chosen local address and
 * returns the outcome. The class holds no state, so the two methods are independent.
 */
package com.bosch.vdi.blackBox.utils;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;

public class NetState {

	public void isAddressAvailable(String addressStr) {
		try {
			InetAddress addressToPing = InetAddress.getByName(addressStr);
			if (addressToPing instanceof Inet4Address) {
				System.out.println(addressStr + " is ipv4 address");
			} else if (addressToPing instanceof Inet6Address) {
				System.out.println(addressStr + " is ipv6 address");
			} else {
				System.out.println(addressStr + " is unrecongized");
			}
			// Waits up to 5000 ms for a reply.
			if (addressToPing.isReachable(5000)) {
				System.out.println("SUCCESS - ping " + addressStr + " with no interface specified");
			} else {
				System.out.println("FAILURE - ping " + addressStr + " with no interface specified");
			}

			System.out.println("\n-------Trying different interfaces--------\n");

			Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
			while (netInterfaces.hasMoreElements()) {
				NetworkInterface netint = netInterfaces.nextElement();
				System.out.println("Checking interface, DisplayName:" + netint.getDisplayName() + ", Name:" + netint.getName());
				// A TTL of 0 lets the platform use its default hop limit; each interface can add
				// up to another 5000 ms.
				if (addressToPing.isReachable(netint, 0, 5000)) {
					System.out.println("SUCCESS - ping " + addressStr);
				} else {
					System.out.println("FAILURE - ping " + addressStr);
				}
				// print ips
				Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
				while (inetAddresses.hasMoreElements()) {
					InetAddress ip = inetAddresses.nextElement();
					System.out.println("IP: " + ip.getHostAddress());

				}
				System.out.println("-------------------------------------------");
			}
		} catch (Exception e) {
			// Any failure, such as an unresolvable name, ends the whole check here.
			System.out.println("error occurs.");
			e.printStackTrace();
		}
	}

	public boolean isReachable(InetAddress localInetAddr, InetAddress remoteInetAddr, int port, int timeOutMillis) {
		boolean state = false;
		Socket soc = null;
		try {
			soc = new Socket();
			// Port 0 picks a free ephemeral local port; binding only fixes the outgoing source
			// address.
			soc.bind(new InetSocketAddress(localInetAddr, 0));
			soc.connect(new InetSocketAddress(remoteInetAddr, port), timeOutMillis);
			System.out.println("SUCCESS - connection established! Local: " + localInetAddr.getHostAddress() + " remote: " + remoteInetAddr.getHostAddress() + " port" + port);
			state = true;
		} catch (IOException e) {
			System.out.println("FAILRE - CAN not connect! Local: " + localInetAddr.getHostAddress() + " remote: " + remoteInetAddr.getHostAddress() + " port" + port);
		} finally {
			// Closing in finally releases the socket whether connect succeeded or not.
			if (soc != null) {
				try {
					soc.close();
				} catch (IOException e) {
					System.out.println("Error occurred while closing socket..");
				}
			}
		}
		return state;
	}

}
