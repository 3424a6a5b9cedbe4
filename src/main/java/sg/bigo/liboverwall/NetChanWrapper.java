/*
 * Keeps one NetChanStats per channel name, counts attempts and successes on it, and registers each
 * channel as a listener with a NetChanManager that periodically collects and reports the stats.
 * init wires the singleton to NetChanStatManager and builds the NetChanStatManager2 bridge that
 * reports are sent through. Channels can be marked before init; they are stored then and
 * registered once attachRemote runs.
 */
package sg.bigo.liboverwall;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import sg.bigo.liboverwall.stats.NetChanStats;

/**
 * 采集连接成功率的包装类
 */
public class NetChanWrapper {
	  private Context context;
	  /**
	   * Destination for collected stats; null until init.
	   */
	  private NetChanStatManager2 bridge;
	  /**
	   * Null until attachRemote runs; while null, new channels are only stored.
	   */
	  private NetChanManager remote;
	  private final HashMap<String, NetChanStats> netChans 
	    = new HashMap<String, NetChanStats>();

	  static StatInfoProvider sdk;
	  static int appId;
	  /**
	   * In this class only attachRemote writes it; while false, setReporting ignores calls.
	   */
	  static boolean enabled = true;
	  private static class WrapperHolder {
	    static NetChanWrapper instance = new NetChanWrapper();
	  }

	  public static NetChanWrapper getInstance() {
	    return WrapperHolder.instance;
	  }

	  public void markSuccess(String net) {
		  NetChanStats netChan;
		  
		  // Lookup and creation share one lock, so two threads marking the same new name get one
		  // object; registerNetChan takes the same lock again, which Java's reentrant monitors
		  // allow.
		  synchronized (netChans) {
			  netChan = netChans.get(net);
		  
			  if(netChan == null) {
				  netChan = new NetChanStats(net);
			      registerNetChan(netChan);
			  }
		 }
		  
		// This method records a success, while markFailure records an attempt.
		netChan.recordSuccess();
	  }

	  public void init(Context context, 
	      int appId, 
	      String domain,
	      Handler handler,
	      StatInfoProvider sdk,
	      StatSender sender) {
	    Log.i("NetChanWrapper", "init as main process, domian: " + domain + " appid: " + appId);
	    this.context = context;
	    NetChanWrapper.appId = appId;
	    NetChanWrapper.sdk = sdk;

	    this.bridge = new NetChanStatManager2(domain, context, sender, sdk);
	    NetChanStatManager.getInstance().setHandler(handler);
	    // Attaching with enabled true also registers every channel marked before init.
	    attachRemote(NetChanStatManager.getInstance(), true);
	  }

	  private NetChanWrapper() {}

	  public NetChanStats getNetChan(String name) {
		  synchronized(netChans) {
			return netChans.get(name);
		  }
	  }
	  
	  NetChanStatManager2 getBridge() {
	    return bridge;
	  }

	  /**
	   * 尝试绑定远程 后台 统计组件
	   * @param enabled 强制关闭统计服务
	   */
	  void attachRemote(NetChanManager remote, boolean enabled) {
	    this.remote = remote;
	    this.enabled = enabled;

	    synchronized (netChans) {
	        // Registers every stored channel with the new remote; registrations with a previous
	        // remote are not undone.
	        for (Map.Entry<String, NetChanStats> entry : netChans.entrySet()) {
	            if (this.remote != null) {
	                  try {
	                    this.remote.registerListener(entry.getValue());
	                  } catch (RemoteException e) {
	                    Log.e ("NetChanWrapper", "registerNetChan fail: " + entry.getKey(), e);
	                  }
	            }
	        }
	    }
	  }

	  public void registerNetChan(NetChanStats netChan) {
	    if (netChan == null) {
	      return;
	    }
	    
	    String name = netChan.getNetChanName();

	    // A nameless channel is not stored, so markSuccess/markFailure with an empty name use a new
	    // object each time.
	    if (TextUtils.isEmpty(name)) {
	      return;
	    }
	    
	    synchronized (netChans) {
	        // A later channel with the same name replaces the stored one; the old object stays
	        // registered with remote.
	        netChans.put(name, netChan);

	        if (remote != null) {
	          try {
	            remote.registerListener(netChan);
	          } catch (RemoteException e) {
	            Log.e ("NetChanWrapper", "registerNetChan fail: " + name, e);
	          }
	        }
	    }
	  }
	  
	  public void markFailure(String net) {
		  NetChanStats netChan;
		  
		  synchronized (netChans) {
			  netChan = netChans.get(net);
		  
			  if(netChan == null) {
				  netChan = new NetChanStats(net);
			      registerNetChan(netChan);
			  }
		 }
		  
		netChan.recordAttempt();
	  }

	  public void setReporting(boolean enabled) {
		// The static flag set by attachRemote gates forwarding; while it is false, both enabling
		// and disabling are ignored.
		if(NetChanWrapper.enabled) {
	        NetChanStatManager.getInstance().setEnabled(enabled);
		}
	  }

	  Context getContext() {
	    return context;
	  }

	}
