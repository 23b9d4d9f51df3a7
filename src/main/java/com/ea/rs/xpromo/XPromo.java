package com.ea.rs.xpromo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Base;
import com.ea.nimble.Component;
import com.ea.nimble.IHttpResponse;
import com.ea.nimble.Log;
import com.ea.nimble.LogSource;
import com.ea.nimble.Network;
import com.ea.nimble.NetworkConnectionCallback;
import com.ea.nimble.NetworkConnectionHandle;
import com.ea.nimble.Persistence;
import com.ea.nimble.PersistenceService;
import com.ea.nimble.Utility;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *<p>
 * A cross promotion component
 * <p>It provides two kinds of promo items:
 * <ol>
 *   <li>Cross promotion items</li>
 *   <li>Button a.k.a corner icon</li>
 * </ol> 
 * The items are downloaded from the server and cached; they are
 * refreshed once the cached data has expired.</p>
 * @see com.ea.rs.xpromo.Item
 * 
 */
public class XPromo extends Component  implements LogSource
{
	private Container                  m_container;
	private String                     m_containerID;
	private BroadcastReceiver          m_networkStatusChangeReceiver;
	public static final String         COMPONENT_ID                 = "com.ea.rs.xpromo";
	private static final String        XPROMO_SERVER_URL            = "https://xpromo-server.example/v1/getPromoDataByTitle";
	public static final String         NOTIFICATION_ITEMS_REFRESHED = "com.ea.notification.xpromo.items.refreshed";
	
	private static final String        PERSISTENCE_CONTAINER_ID_PREFIX = "container_";
	public static final String         SDK_VERSION                  = "1.0.0.0813";
	
	private static void initialize()
	{
		Base.registerComponent(new XPromo(), COMPONENT_ID);
	}
	
	/**
	 * Returns the interface for XPromo
	 */
	public static XPromo getComponent()
	{
	  return (XPromo)Base.getComponent(COMPONENT_ID);
	}
	
	@Override
	protected void setup()
	{
        Log.Helper.LOGI(this, "VERSION %s", SDK_VERSION);		
		// Cache key includes the language code, so data fetched for one language is never served
		// for another.
		m_containerID   = PERSISTENCE_CONTAINER_ID_PREFIX + ApplicationEnvironment.getComponent().getApplicationLanguageCode() ;
		m_container     =   null;
		m_networkStatusChangeReceiver = null;
	}

	@Override
	protected void restore()
	{
		// Restoring first lets checkAndUpdate skip the download when cached data has not expired.
		restoreFromPersistence();
		XPromoUtility.checkAndLogInstalls();
		checkAndUpdate();
	    
	}
	
	@Override
	protected void resume() 
	{
		XPromoUtility.checkAndLogInstalls();
	    checkAndUpdate();
	}

	@Override
	protected void suspend() 
	{
		// The pending network receiver is dropped while suspended. resume calls checkAndUpdate,
		// which registers a new one if still offline.
		if(m_networkStatusChangeReceiver != null)
		{
			Utility.unregisterReceiver(m_networkStatusChangeReceiver);
			m_networkStatusChangeReceiver = null;
		}
		
	}
	
	@Override
	protected void cleanup()
	{
		m_container = null;
		if(m_networkStatusChangeReceiver != null)
		{
			Utility.unregisterReceiver(m_networkStatusChangeReceiver);
			m_networkStatusChangeReceiver = null;
		}
	}
	
	private void restoreFromPersistence()
	{
		Log.Helper.LOGD(this, "Restoring data from persistent.");
		Persistence persistence = PersistenceService.getPersistenceForNimbleComponent(COMPONENT_ID, Persistence.Storage.CACHE);
		if(persistence != null){
		  final Object value = persistence.getValue(m_containerID);
		  if  ( value != null ) {
			// Listeners are notified of cached items just as after a download.
			m_container = (Container)value;
			Log.Helper.LOGD(this, "Restored data from persistent");
			//notify listerners for restore
			Utility.sendBroadcast(NOTIFICATION_ITEMS_REFRESHED, (Map) null);
		  } else {
			 Log.Helper.LOGD(this, "No persistence data available to restore.");
		  }
		} else{  
	       Log.Helper.LOGE(this, "Could not get persistence object to restore from.");
		}
		
	}
	
	private void checkAndUpdate()
	{
		 // Downloads only when nothing is held or the held data has expired.
		 if (m_container == null || m_container.isExpired()) 
		 {
			 // check in case network component is not ready
			 if(Network.getComponent().getStatus() != Network.Status.OK)
			 {
				 // At most one receiver is registered. Repeated calls while offline return without
				 // adding another.
				 if(m_networkStatusChangeReceiver == null)
				 {
					 // register for network connected callback
					 m_networkStatusChangeReceiver = new BroadcastReceiver() {

						@Override
						public void onReceive(Context context, Intent intent)
						{
							if (intent.getAction().equals("nimble.notification.networkStatusChanged"))
							{
								if (Network.getComponent().getStatus() == Network.Status.OK)
								{
									// Unregisters before retrying, so checkAndUpdate can register
									// a fresh receiver if the network drops again.
									Utility.unregisterReceiver(m_networkStatusChangeReceiver);
									m_networkStatusChangeReceiver = null;
									checkAndUpdate();
								}
							}
						}
						
					};
					Log.Helper.LOGD(this, "Network not available to perform update. Setting receiver for network status change updates.");
					Utility.registerReceiver("nimble.notification.networkStatusChanged", m_networkStatusChangeReceiver);
				 }
				 return;
			 }
			 URL url;
			try {
				url = new URL(XPROMO_SERVER_URL + "?titleId=" + ApplicationEnvironment.getComponent().getApplicationBundleId() + "&lang=" + ApplicationEnvironment.getComponent().getApplicationLanguageCode());
			} catch  (MalformedURLException e) {
				XPromoUtility.logEvent(TrackingEventType.EVT_ERROR,"URLCreation",e.toString());
				Log.Helper.LOGE(this, e.toString());
				e.printStackTrace();
				return;
			}
			Map<String, String> headers = new HashMap<String, String>();
			Network.getComponent().sendGetRequest(url, headers, new NetworkConnectionCallback() {
				
				@Override
				public void callback(NetworkConnectionHandle networkConnectionHandle) 
				{
					IHttpResponse response = networkConnectionHandle.getResponse();
					// Errored or non-200 responses are ignored, and any previous container stays
					// in place.
					if(response.getError() == null && response.getStatusCode() == 200)
					{
						try {
						   // If parsing throws, m_container is left unchanged. If saving throws,
						   // the new container is kept but no broadcast is sent.
						   m_container = new Container(response.getDataStream());
						   XPromoUtility.saveToPersistence(Persistence.Storage.CACHE, m_containerID, m_container);
						   Log.Helper.LOGI(this, "Items updated.");
						   Utility.sendBroadcast(NOTIFICATION_ITEMS_REFRESHED, (Map) null);
						} catch (Exception ex) {
							 XPromoUtility.logEvent(TrackingEventType.EVT_ERROR,"Server", "Error parsing json data.");
							 Log.Helper.LOGE(this, "Error parsing json data.");
						} 
					}
				}
				
			});
		}
	}

	
	/**
	 * Forces an immediate refresh of the promo items and 
	 * begins a background download for the data object or the promo items again from the server
	 * <p>If you have a button for forcing an update of the items please invoke this API.
	 * <p>Your application is notified after the items are updated.
	 * @see #NOTIFICATION_ITEMS_REFRESHED
	 */
	public void forceRefresh(){
		 // Clears the held data and overwrites the cached entry with null, so checkAndUpdate
		 // always fetches. Until the response arrives, the getters return null or 0 and
		 // isDataAvailable is false.
		 m_container = null;
		 XPromoUtility.saveToPersistence(Persistence.Storage.CACHE, m_containerID, m_container);
		 checkAndUpdate();
	}
	
	/**
	 * Returns list of discovery items
	 * @return List of downloaded discovery items
	 */
	public List<Item> getDiscoveryItems()
	{
		return (m_container != null)?m_container.getDiscoveryItems():null;
	}

	/**
	 * returns discovery refresh interval if available or 0
	 */
	public long getDiscoveryRefreshInterval()
	{
		// 0 means no data is held yet.
		return (m_container != null)?m_container.getDiscoveryRefreshInterval(): 0;
	}
	
	/**
	 * returns button items 
	 * @return List of downloaded button items 
	 */
	public List<Item> getButtonItems()
	{
		return (m_container != null)?m_container.getButtonItems():null; 
	}

	
	/**
	 * returns button refresh interval if available or 0
	 */
	public long getButtonRefreshInterval()
	{
		return (m_container != null)?m_container.getButtonRefreshInterval(): 0;	
	}
   /**
	* @exclude 
	*/
	@Override
	public String getComponentId()
	{
		return COMPONENT_ID;
	}
	/**
	* returns the tile seen in tracking events for xpromo
	* @exclude
	*/
	@Override
	public String getLogSourceTitle()
	{
		return "XPromo";
	}
	
	/**
	 * check whether data download completed successfully or not
	 * @return 
	 * <li><b>true</b> if data download is complete
	 * <li><b>false</b> otherwise
	 */
	public boolean isDataAvailable()
	{
		// True once data was restored or downloaded, even if both item lists are empty or null.
		return (m_container != null)?true:false;	
	}
	
}
