/*
 * Carries one channel entry: an identifier, a display name, plain and focused icon URLs, a target
 * URL, a template number and a chargeable flag. Every field is public and also wrapped by a getter
 * and a setter. Code can therefore write values either way, and neither path checks them.
 */
package com.lenovo.pleiades.entity;

import java.io.Serializable;

public class Channel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Public, so direct writes skip the setters, and nothing added to a setter would cover them.
	 */
	public String channel;
	public boolean chargeable;
	public String icon_focus_url;
	public String icon_url;
	public String name;
	public int template;
	public String url;

	public Channel() {

	}

	public Channel(String channel, boolean chargeable, String icon_focus_url,
			String icon_url, String name, int template, String url) {
		super();
		this.channel = channel;
		this.chargeable = chargeable;
		this.icon_focus_url = icon_focus_url;
		this.icon_url = icon_url;
		this.name = name;
		this.template = template;
		this.url = url;
	}

	public String getChannel() {
		return channel;
	}

	public String getIcon_focus_url() {
		return icon_focus_url;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public String getName() {
		return name;
	}

	public int getTemplate() {
		return template;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The is prefix lets bean-style tools read this as the boolean property chargeable.
	 */
	public boolean isChargeable() {
		return chargeable;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setChargeable(boolean chargeable) {
		this.chargeable = chargeable;
	}

	public void setIcon_focus_url(String icon_focus_url) {
		this.icon_focus_url = icon_focus_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTemplate(int template) {
		this.template = template;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		// Prints every field, and null strings appear as "null".
		return "Channel [channel=" + channel + ", chargeable=" + chargeable
				+ ", icon_focus_url=" + icon_focus_url + ", icon_url="
				+ icon_url + ", name=" + name + ", template=" + template
				+ ", url=" + url + "]";
	}

}
