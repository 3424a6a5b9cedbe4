/*
 * Periodically collects stats from registered INetChan listeners and sends them through the
 * NetChanWrapper bridge, serving as an in-process implementation of NetChanManager. setHandler
 * must be called first. setEnabled(true) posts reportTask on that handler 30 s later, after which
 * it repeats every 180 s, and setEnabled(false) posts stopTask 30 s later to cancel it. The
 * started and reported flags are shared between these tasks and setEnabled.
 */
package sg.bigo.liboverwall;

import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class NetChanStatManager extends NetChanManager.Stub {
	/**
	 * False until the first report of a run; it decides whether the reported duration is 30 or 180
	 * seconds.
	 */
	private boolean reported = false;
	private boolean started = false;
	private Runnable reportTask = 
		new Runnable() {
			
			@Override
			public void run() {
				reportAll();
				Log.i("NetChanStatManager", "run: handler.report");
				reported = true;
				// Re-posts itself, so reports continue every 3 minutes until stopTask removes it.
				handler.postDelayed(this, 180000L);
			}
		};

	      
    private Runnable stopTask = new Runnable() {

        @Override
        public void run() {
            handler.removeCallbacks(reportTask);
            // Clearing both flags makes the next setEnabled(true) start a new run whose first
            // report comes after 30 seconds.
            started = false;
            reported = false;
            Log.i("NetChanStatManager", "run: handler.removeCallbacks");
        }
		
	};
	      
    
    private final Set<INetChan> listeners = new HashSet<INetChan>();

    private void reportAll() {
        // Listeners are copied under the lock so the remote calls below run without holding it.
        List<INetChan> clone = new ArrayList<INetChan>();
        synchronized (listeners) {
            clone.addAll(listeners);
        }
        
        
        // get stats
        List<INetChanStatEntity> statList = new ArrayList<INetChanStatEntity>();
        for (INetChan listener : clone) {
            try {
                INetChanStatEntity stat = listener.getStat();

                if (stat != null) {
                    // The duration matches the interval just covered: 30 for the first report of a
                    // run, 180 afterwards.
                    stat.mDuration = reported ? 180: 30;
                    statList.add(stat);
                }
                // Reset after reading so the next report covers only the new interval; if getStat
                // throws, reset is skipped for that listener.
                listener.reset();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        
        if (!statList.isEmpty()) {
        	NetChanWrapper.getInstance().getBridge().reportStats(statList);
        } 
    }

    private static class NetChanStatHolder {
        static NetChanStatManager instance = new NetChanStatManager();
    }

    public static NetChanStatManager getInstance() {
        return NetChanStatHolder.instance;
    }

    /**
     * Static, but assigned through the instance in setHandler.
     */
    private static Handler handler;
    
    private NetChanStatManager() {
    }
    
    @Override
    public void unregisterListener(INetChan listener) {
        if (listener == null) {
            return;
        }
        
        synchronized (listeners) {
            listeners.remove(listener);
        }
        
    }

    @Override
    public void setEnabled(boolean enabled) {
    	if(handler == null) {
    		Log.w("NetChanStatManager", "mHandler is null, need init");
    		return;
    	}
    	
    	if(enabled) {
    		if(!started) {
    			// 开始report， 第一次必须30s，后面都是3min
    			handler.removeCallbacks(stopTask);
    		    handler.postDelayed(reportTask, 30000);
    			started = true;
    			Log.i("NetChanStatManager", "run: handler.report, start");
    		} else {
    			// Cancels a pending stop, so an enable within 30 s of a disable keeps the current
    			// run going without a new first report.
    			handler.removeCallbacks(stopTask);
    			Log.i("NetChanStatManager", "run: handler.report, continue");
    		}
    	} else {
    		// 延迟30s停止上报
    		handler.postDelayed(stopTask, 30000);
    		Log.i("NetChanStatManager", "run: handler.report, end");

    	}
    }

    public void setHandler(Handler handler) {
    	this.handler = handler;
    }
    
    @Override
    public void registerListener(INetChan listener) {
        if (listener == null) {
            return;
        }
        
        synchronized (listeners) {
            listeners.add(listener);
        }
        
        
    }
}
