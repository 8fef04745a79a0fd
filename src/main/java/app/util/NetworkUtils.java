/*
 * Sends links to the configured server and checks connectivity, VPN and proxy state. openUrl
 * passes each address through serverUrl, so every opened page lands on the scheme, host and port
 * of server_address. The checks are independent: isInternetAvailable asks only the active network,
 * isVpnConnected scans networks and then interfaces, and isProxyEnabled reads JVM system
 * properties.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.text.TextUtils;

import com.norvefen.zxzs.R;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public abstract class NetworkUtils {

  /**
   * context should be an Activity, since the intent carries no new-task flag.
   */
  public static void openUrl(Context context, String url) {
    Uri uri = Uri.parse(serverUrl(context, url));
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(uri);
    context.startActivity(intent);
  }

  /**
   * The address on the one server of the setting server_address (res/values/config.xml): its
   * scheme, host and port, this address's path and query. Requests and pages all go there.
   */
  public static String serverUrl(Context context, String url) {
    Uri server = Uri.parse(context.getString(R.string.server_address));
    // Example: a url with host other and path /a?b=1 keeps /a?b=1 and takes the server's scheme,
    // host and port in place of its own.
    return Uri.parse(url).buildUpon().scheme(server.getScheme())
        .encodedAuthority(server.getEncodedAuthority()).build().toString();
  }

  /**
   * 检测是否连接到互联网
   */
  public static boolean isInternetAvailable(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    Network network = connectivityManager.getActiveNetwork();
    if (network != null) {
      NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
      // The INTERNET capability says the network is meant to reach the internet; it does not check
      // that the network actually does.
      return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
    return false;
  }

  /**
   * 检测是否开启vpn
   */
  public static Boolean isVpnConnected(Context context) {
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      // First pass: any network with a VPN transport counts. An exception here, such as one from a
      // missing permission, falls through to the interface scan.
      Network[] networks = connectivityManager.getAllNetworks();
      for (Network network : networks) {
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
          return true;
        }
      }
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
      if (interfaces != null) {
        // Second pass: an interface that is up, has at least one address and has a name starting
        // with "tun" or "ppp" counts as a VPN.
        for (NetworkInterface intf : Collections.list(interfaces)) {
          if (intf.isUp() && !intf.getInterfaceAddresses().isEmpty()) {
            String name = intf.getName();
            if (name.startsWith("tun") || name.startsWith("ppp")) {
              return true;
            }
          }
        }
      }
    } catch (SocketException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 检测是否开启代理
   */
  public static boolean isProxyEnabled(Context context) {
    String proxyHost = System.getProperty("http.proxyHost");
    String proxyPortStr = System.getProperty("http.proxyPort");
    // Example: a set host with port "8080" gives true. No port property gives -1 and so false, and
    // a non-numeric port throws NumberFormatException.
    int proxyPort = Integer.parseInt(proxyPortStr != null ? proxyPortStr : "-1");
    return !TextUtils.isEmpty(proxyHost) && proxyPort != -1;
  }

}
