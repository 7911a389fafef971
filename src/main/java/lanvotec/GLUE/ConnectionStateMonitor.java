/*
 * Registers itself with the system's ConnectivityManager for networks that offer internet access,
 * and passes each arrival and loss to the engine as a true or false flag. Nothing is reported
 * until enable is called with a context.
 */
package lanvotec.GLUE;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

/**
 * Tells the engine whether a network with internet access is there, as the system reports it.
 */
public class ConnectionStateMonitor extends ConnectivityManager.NetworkCallback
{
	public void enable(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkRequest networkRequest = new NetworkRequest.Builder()
				.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
				.build();
		connectivityManager.registerNetworkCallback(networkRequest, this);
	}

	@Override
	public void onAvailable(Network network)
	{
		JNILib.SetInternetConnected(true);
	}

	@Override
	public void onLost(Network network)
	{
		JNILib.SetInternetConnected(false);
	}
}
