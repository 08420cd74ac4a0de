/*
 * Holds the signed-in user's state as plain fields: id, about and photo are public and can be set
 * directly, while logged and name are reached only through their accessors.
 */
package br.com.zalranor.acarioca.dto;

import android.graphics.drawable.Drawable;

/**
 * The signed-in user as the drawer and the profile screens show it.
 */
public class UserDTO {

	public String id;
	public String about;
	public Drawable photo;
	private boolean logged;
	private String name;

	public UserDTO() {
	}

	/**
	 * id and photo stay null after this constructor until they are assigned directly.
	 */
	public UserDTO(boolean logged, String name, String about) {
		this.logged = logged;
		this.name = name;
		this.about = about;
	}

	public boolean isLogged() {
		return logged;
	}

	public void setLogged(boolean logged) {
		this.logged = logged;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}
}
