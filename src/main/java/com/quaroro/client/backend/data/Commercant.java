/*
 * Holds one salon as decoded from the web API. Most fields are read-only; setters exist for the
 * phone, the position, the distance and the geolocated-notification settings, which the app fills
 * or changes itself. As a ScrollSelector item it gives the enseigne as title, the numeric value of
 * id as id and type as item type.
 */
package com.quaroro.client.backend.data;

import com.quaroro.client.ui.common.ScrollSelector;

import java.util.List;

/**
 * A salon as the web API sends it. type 1 is a hairdresser, 2 a beauty salon. dateGeolocalisation
 * is kept by the app only: the next time (yyyyMMddHHmm) its geolocated notification may show.
 */
public class Commercant implements ScrollSelector.ScrollSelectorItem {

	/**
	 * The id is a string here; getItemId converts it.
	 */
	private String id;
	private String tel;
	private String enseigne;
	private int type;
	private boolean ancien;
	/**
	 * Latitude and longitude are kept as strings, as the API sends them; no parsing happens here.
	 */
	private String latitude;
	private String longitude;
	private int distance;
	private int frequenceGeolocalisation;
	private String notificationGeolocalisation;
	/**
	 * Twelve digits in yyyyMMddHHmm form exceed the int range, hence a long.
	 */
	private long dateGeolocalisation;
	private String presentationTitre;
	private String presentationContenu;
	/**
	 * This is null when the answer has no photos field, since Gson leaves absent fields unset.
	 */
	private List<Photos> photos;
	private String bonplanTitre;
	private String bonplanContenu;
	private String bonplanPrestationId;
	private String messageFermeture;

	public String getId() {
		return id;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEnseigne() {
		return enseigne;
	}

	public boolean isAncien() {
		return ancien;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getFrequenceGeolocalisation() {
		return frequenceGeolocalisation;
	}

	public void setFrequenceGeolocalisation(int frequenceGeolocalisation) {
		this.frequenceGeolocalisation = frequenceGeolocalisation;
	}

	public String getNotificationGeolocalisation() {
		return notificationGeolocalisation;
	}

	public void setNotificationGeolocalisation(String notificationGeolocalisation) {
		this.notificationGeolocalisation = notificationGeolocalisation;
	}

	public long getDateGeolocalisation() {
		return dateGeolocalisation;
	}

	public void setDateGeolocalisation(long dateGeolocalisation) {
		this.dateGeolocalisation = dateGeolocalisation;
	}

	public String getPresentationTitre() {
		return presentationTitre;
	}

	public String getPresentationContenu() {
		return presentationContenu;
	}

	public List<Photos> getPhotos() {
		return photos;
	}

	public String getBonplanTitre() {
		return bonplanTitre;
	}

	public String getBonplanContenu() {
		return bonplanContenu;
	}

	public String getBonplanPrestationId() {
		return bonplanPrestationId;
	}

	public String getMessageFermeture() {
		return messageFermeture;
	}

	@Override
	public String getItemTitle() {
		return enseigne;
	}

	@Override
	public int getItemId() {
		// Integer.parseInt turns "42" into 42; a null, empty or non-numeric id throws
		// NumberFormatException, as does a value beyond the int range.
		return Integer.parseInt(id);
	}

	@Override
	public int getItemType() {
		return type;
	}
}
