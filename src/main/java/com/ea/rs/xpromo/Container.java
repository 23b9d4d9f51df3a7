/*
 * Turns a JSON promo payload into two item lists, discovery and button, each with its own refresh
 * interval, plus an absolute expiry time in epoch milliseconds. The constructor reads the whole
 * stream, converts it to a map and keeps only items that pass Item.isValid. writeExternal and
 * readExternal store and restore the same five fields in a fixed order. isExpired compares the
 * stored expiry time against the current clock.
 */
package com.ea.rs.xpromo;

import com.ea.nimble.Utility;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * <p>
 * A data class which actually holds the data received from server
 * container is never modified or reconstructed after successfully created
 * it really need not be a separate clas but done to avoid lengthy XPromo.java file.
 * @exclude
 */
class Container implements Externalizable 
{
	private long               m_discoveryRefreshInterval;
	private List<Item>         m_discoveryItems;
	private long               m_buttonRefreshInterval;
	private List<Item>         m_buttonItems;
	private long               m_nextUpdateTime;
	private static final long  serialVersionUID = 1L;
	/**
	 * Default expiry in seconds (86400), used when expires_in is missing or not positive.
	 */
	private static int         DEFAULT_EXPIRY_TIME   = 1 * 24 * 60 * 60; // 1 DAY
	private static int         DEFAULT_REFRESH_TIME  = 10;
	
	Container(InputStream dataStream) throws InvalidObjectException
	{
		Map<String,Object> dataMap =   null;
		try {
			String strJsonData = Utility.readStringFromStream(dataStream);
			dataMap = Utility.convertJSONObjectToMap(new JSONObject(strJsonData));
		} catch (Exception ex) {
			// Any read or parse failure is reported as InvalidObjectException, so callers handle a
			// single exception type.
			throw new InvalidObjectException("Error parsing json data.");
		} 
		// When a key is absent, its list stays null and its interval stays 0, and the getters
		// return those values.
		if (dataMap.get("discoveryItems") != null){
		  m_discoveryItems = loadPromoItemsFrom((List<Object>) dataMap.get("discoveryItems"));
		  Number number = (Number) dataMap.get("discoveryRefreshInterval");
		  m_discoveryRefreshInterval = (number != null) ? number.longValue() : DEFAULT_REFRESH_TIME ;
		}
		if (dataMap.get("buttonItems") != null){
		  m_buttonItems = loadPromoItemsFrom((List<Object>) dataMap.get("buttonItems"));
		  Number number = (Number) dataMap.get("buttonRefreshInterval");
		  m_buttonRefreshInterval =  (number != null) ? number.longValue() : DEFAULT_REFRESH_TIME;
		}
		//set the refresh time
		Number number = (Number) dataMap.get("expires_in");
		// For example, expires_in 3600 gives 3,600,000 ms added to the current time, while 0 or -5
		// falls back to 86400 s.
		long expirySeconds = (number != null && number.longValue() > 0) ? number.longValue() : DEFAULT_EXPIRY_TIME;
		m_nextUpdateTime= expirySeconds * 1000;
		//decide next refresh time
		m_nextUpdateTime = m_nextUpdateTime + new Date().getTime();
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException 
	{
		// This write order must match the read order in readExternal field for field, or restored
		// values land in the wrong fields.
		out.writeObject(m_discoveryItems);
		out.writeLong(m_discoveryRefreshInterval);
		out.writeObject(m_buttonItems);
		out.writeLong(m_buttonRefreshInterval);
		out.writeLong(m_nextUpdateTime);

	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException
	{
		m_discoveryItems = (List<Item>) in.readObject();
		m_discoveryRefreshInterval = in.readLong();
		m_buttonItems = (List<Item>) in.readObject();
		m_buttonRefreshInterval = in.readLong();
		m_nextUpdateTime = in.readLong();
	}
	
	boolean isExpired()
	{
		long currentTimeInMillis = new Date().getTime();
		// Equality counts as expired, so an expiry equal to the current time triggers a refresh.
		return (m_nextUpdateTime <= currentTimeInMillis);
	}
	
	@SuppressWarnings("unchecked")
	private List<Item> loadPromoItemsFrom(List<Object> promoItems)
	{
		List<Item> items = new Vector<Item>();
		for (int index = 0; index < promoItems.size(); index++) {
			// A non-map element throws ClassCastException here, outside the constructor's try
			// block.
			Map<String, Object> inputDict = (Map<String,Object>)(promoItems.get(index));
			// promo item
			Item item = new Item(inputDict);
			// Items without icons or links are dropped, so the result can be empty.
			if(item.isValid())
			  items.add(item);
		}
		return items;
	}
	
	
	List<Item> getButtonItems()
	{
		return m_buttonItems;
	}

	long getButtonRefreshInterval()
	{
		return m_buttonRefreshInterval;
	}

	List<Item> getDiscoveryItems()
	{
		return m_discoveryItems;
	}

	long getDiscoveryRefreshInterval()
	{
		return m_discoveryRefreshInterval;
	}
}
