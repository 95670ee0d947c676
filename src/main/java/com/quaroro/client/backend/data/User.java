/*
 * A customer as decoded from the web API. Only the password and the blacklisted flag can be set;
 * LoginFragment sets the typed password before storing the user in Preferences.
 */
package com.quaroro.client.backend.data;

/**
 * A customer. civilite is "0" for a man and "1" for a woman; date_anniversaire as the API sends it.
 */
public class User {

	/**
	 * MainTabsActivity treats an id of 0, the int default when the field is absent, as no
	 * logged-in customer.
	 */
	private int id;
	private String civilite;
	private String nom;
	private String prenom;
	private String email;
	private String password;
	private String tel;
	private String mobile;
	private String date_anniversaire;
	private boolean is_blacklisted;
	private boolean is_photo;

	public int getId() {
		return id;
	}

	public String getCivilite() {
		return civilite;
	}

	public String getNom() {
		return nom;
	}

	public String getPrenom() {
		return prenom;
	}

	public String getEmail() {
		return email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTel() {
		return tel;
	}

	public String getMobile() {
		return mobile;
	}

	public String getDate_anniversaire() {
		return date_anniversaire;
	}

	public boolean isIs_blacklisted() {
		return is_blacklisted;
	}

	public void setIs_blacklisted(boolean is_blacklisted) {
		this.is_blacklisted = is_blacklisted;
	}

	public boolean isIs_photo() {
		return is_photo;
	}
}
