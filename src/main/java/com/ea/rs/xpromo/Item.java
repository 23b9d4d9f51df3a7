package com.ea.rs.xpromo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ea.nimble.ApplicationEnvironment;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;

/**
 * Represents a promotion item
 * this is never modified or reconstructed after successfully created
 * it really need not be a separate clas but done to avoid lengthy XPromo.java file.
 * @see com.ea.rs.xpromo.XPromo#getDiscoveryItems()
 * @see com.ea.rs.xpromo.XPromo#getButtonItems()
 */
public class Item implements Externalizable 
{

  String             m_promoId;
  String             m_title;
  String             m_description;
  Map<String,String> m_icons;
  Map<String,String> m_appLinks;
  private static final long  serialVersionUID = 1L;
  static final String KEY_LAUNCH_URL = "appLaunch";
  static final String KEY_STORE_URL = "store";
  
  /**
   * Values are taken as-is from the parsed map, and missing keys leave fields null. "customIcon"
   * is used only when "icons" is absent.
   */
  @SuppressWarnings("unchecked")
  Item(Map<String,Object> jsonDataItem)
  {
	 m_promoId      = (String)jsonDataItem.get("promoId");
     m_title       = (String)jsonDataItem.get("title");
     m_description = (String)jsonDataItem.get("desc");
     m_icons       = (Map<String,String>)jsonDataItem.get("icons");
     if(m_icons == null){ // fall back to the custom icon
    	 m_icons = (Map<String,String>)jsonDataItem.get("customIcon");
     }
     m_appLinks    = (Map<String,String>)jsonDataItem.get("links");
   }
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// writeUTF needs non-null strings, so a missing promoId, title or desc is written as "".
		// Order must match readExternal.
		out.writeUTF(m_promoId != null ? m_promoId : "");
		out.writeUTF(m_title != null ? m_title : "");
		out.writeUTF(m_description != null ? m_description : "");
		out.writeObject(m_icons);
		out.writeObject(m_appLinks);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException
	{
	    m_promoId = in.readUTF();
		m_title = in.readUTF();
		m_description = in.readUTF();
		m_icons =  (Map<String,String>)in.readObject();
		m_appLinks = (Map<String,String>)in.readObject();
	}
	
	public boolean isValid(){
		// An item counts only if it has at least one icon and at least one link. A null or empty
		// map fails.
		if(m_icons != null && m_icons.size() > 0 &&  m_appLinks != null && m_appLinks.size() > 0) 
		   return true;
		return false;
	}
	
   /**
	* gets the icon url for the device's density
	* @param densityKey
	*  a density  key  like 'xxxhdpi'
	*/
	public String getIconURLForKey(String densityKey)
	{
		return (m_icons != null)?m_icons.get(densityKey):null;
	}
	String getAppURLForKey(String appUrlKey)
	{
		return (m_appLinks != null)?m_appLinks.get(appUrlKey):null;
	}
	/**
	 * Starts the app or directs to storelinks associated with this item
	 * <p>Depending on whether the app is already installed, it starts the app. 
	 * Otherwise opens the store links in a browser from where user can download the app.
	 * @return boolean
	 * to indicate whether the intent was created.
	 */
	public boolean launch()
	{
		String pakegeId = null;
		try {
			Activity parentActivity =  ApplicationEnvironment.getCurrentActivity();
		    // A package name is returned only when the appLaunch link resolves to an installed
		    // app. Otherwise the store link is used.
		    pakegeId = XPromoUtility.getInstalledAppPackageName(m_appLinks.get(KEY_LAUNCH_URL));
		    if(pakegeId != null) {
		    	  Intent intent = parentActivity.getPackageManager().getLaunchIntentForPackage(pakegeId);
				  parentActivity.startActivity(intent);
				  //Tracking
				  XPromoUtility.logEvent(TrackingEventType.EVT_ITEM_CLICK,  m_promoId, "Launch App");
				  return true;
			} else { // not installed open store link
				// Both tracking calls run before the activity starts. If the start then throws,
				// the error event is logged in addition to them.
				XPromoUtility.trackStoreRedirect(this);
				XPromoUtility.logEvent(TrackingEventType.EVT_ITEM_CLICK,  m_promoId, "Redirect to Store");
				parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_appLinks.get(KEY_STORE_URL) )));
				return true;
			}
		} catch (Exception ex) {
			//Tracking for invalid links or exceptions
			XPromoUtility.logEvent(TrackingEventType.EVT_ERROR,  "Launch", "Invalid URLs", m_promoId);
			return false;
		} 
	}

	/** returns the description for the localization */
	public String getDescription()
	{
		return m_description;
	}

	/** returns a map of icons */
	public Map<String, String> getIcons()
	{
		return m_icons;
	}

	public String getPromoId()
	{
		return m_promoId;
	}

	/** returns the title of the promo item */
	public String getTitle()
	{
		return m_title;
	}
		
}
