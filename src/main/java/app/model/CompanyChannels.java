/*
 * Holds a company's name, id, logo address and list of social channels, read from either of two
 * JSON shapes. Server data nests the company under "company" with its channels in "filters". The
 * flat shape uses companyName, companyId, companyLogoUrl and "channels", which is what toJson
 * produces, so a stored object must be reread with useServerData false. Both paths pass the
 * channel array through parseChannels, which drops channels whose type is not recognised.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.EnumTables;
import pl.elnezo.tapon.mobile.R;
import app.util.JsonSerializable;

/**
 * Dane o firmie wraz z listą kanałów
 *
 */
public class CompanyChannels implements Serializable, JsonSerializable {
	
	private static final long serialVersionUID = 0;
	private static final String KEY_COMPANY = "company";
	private static final String KEY_CHANNELS = "channels";
	private static final String KEY_FILTERS = "filters";
	
	/**
	 * Nazwa firmy
	 */
	public String companyName;
	
	/**
	 * ID firmy
	 */
	public long companyId;
	
	/**
	 * Adres logo
	 */
	public String companyLogoUrl;
	
	/**
	 * Lista kanałów firmy
	 */
	public ArrayList<Channel> channels;
	
	/**
	 * Id zasobu obrazka zastępczego logo firmy
	 */
	public int placeholderResId;
	
	public CompanyChannels(JSONObject json, boolean useServerData) {
		JSONArray channels = null;
		
		if(useServerData) {
			JSONObject jCompany = json.optJSONObject(KEY_COMPANY);
			// Without a company object, the name and logo stay null, the id stays 0 and the
			// channel list ends up empty.
			if(jCompany == null) {
				channels = new JSONArray();
			} else {
				this.companyName = jCompany.optString("name");
				this.companyId = jCompany.optLong("id");
				
				JSONObject jCompanyLogo = jCompany.optJSONObject("logo");
				// A logo object without a url gives an empty string from optString, while a
				// missing logo object gives null.
				this.companyLogoUrl = (jCompanyLogo == null) ? null : jCompanyLogo.optString("url");
				channels = jCompany.optJSONArray(KEY_FILTERS);
			}
		} else {
			this.companyName = json.optString("companyName");
			this.companyId = json.optLong("companyId");
			this.companyLogoUrl = json.optString("companyLogoUrl");
			channels = json.optJSONArray(KEY_CHANNELS);
		}
		
		this.channels = parseChannels(channels);
		// Every instance gets the same placeholder; it is not written by toJson and is set again
		// on each parse.
		this.placeholderResId = R.drawable.placeholder_logo_1;
	}
	
	public final JSONArray toChannelsJson() {
		JSONArray channels = new JSONArray();
		try {
			for(int i = 0; i < this.channels.size(); i++) {
				Channel channel = this.channels.get(i);
				JSONObject jChannel = new JSONObject();
				try {
					jChannel.put("socialServiceType", channel.socialServiceType);
					jChannel.put("id", channel.id);
					jChannel.put("isEnabled", channel.isEnabled);
				} catch(Exception e) {}
				channels.put(jChannel);
			}
		} catch(Exception e) {}
		return channels;
	}
	
	public boolean hasEnabledChannel() {
		for(int i = 0; i < this.channels.size(); i++) {
			if(this.channels.get(i).isEnabled) return true;
		}
		return false;
	}
	
	/**
	 * Returns the first channel whose resolved type equals channelType, or null when none matches.
	 */
	public Channel findChannel(int channelType) {
		for(int i = 0; i < this.channels.size(); i++) {
			if(this.channels.get(i).getServiceType() == channelType) return this.channels.get(i);
		}
		return null;
	}
	
	public final ArrayList<Channel> parseChannels(JSONArray channels) {
		ArrayList<Channel> result = new ArrayList<Channel>();
		if(channels != null) {
			for(int i = 0; i < channels.length(); i++) {
				JSONObject jChannel = channels.optJSONObject(i);
				if(jChannel != null) {
					Channel channel = new Channel(jChannel);
					// 5 is what getServiceType returns when no known name matches, so unrecognised
					// channels never reach the list.
					if(channel.getServiceType() != 5) {
						result.add(channel);
					}
				}
			}
		}
		
		return result;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject data = new JSONObject();
		try {
			data.put("companyName", companyName);
			data.put("companyId", companyId);
			// org.json removes a key when it is put with null, so a null logo URL is simply absent
			// and reads back as an empty string.
			data.put("companyLogoUrl", companyLogoUrl);
			data.put("channels", toChannelsJson());
		} catch(Exception e) {}
		return data;
	}
	
	@Override
	public String toString() {
		return toJson().toString();
	}
	
	public static class Channel implements Serializable {

		/**
		 * Typ kanału
		 */
		public String socialServiceType;
		
		/**
		 * ID kanału
		 */
		public long id;
		
		/**
		 * true, jeśli kanał jest włączony
		 */
		public boolean isEnabled;

		public Channel(JSONObject json) {
			this.socialServiceType = json.optString("socialServiceType");
			this.id = json.optLong("id");
			this.isEnabled = json.optBoolean("isEnabled");
		}
		
		/**
		 * Zwraca stałą reprezentującą kanał.
		 */
		public int getServiceType() {
			// Resolves the socialServiceType string by comparing it with notificationChannelName
			// of each filter channel type, falling back to 5 when nothing matches.
			String serviceType = this.socialServiceType;
			
			for(int i = 0; i < EnumTables.filterChannelTypeValues().length; i++) {
				int channel = EnumTables.filterChannelTypeValues()[i];
				String channelName = EnumTables.notificationChannelName(channel);
				if(channelName.equals(serviceType)) return EnumTables.filterChannelTypeValues()[i];
			}
			
			return 5;
		}
		
	}
	
}
