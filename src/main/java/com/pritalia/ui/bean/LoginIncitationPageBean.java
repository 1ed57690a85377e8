/*
 * Holds the values for one page of the login incitation panel. The values are set once through
 * Builder, and the page's fields are final.
 */
package com.pritalia.ui.bean;

import android.graphics.drawable.Drawable;

/**
 * One page of the login incitation panel: an image, a title, a subtitle and an optional
 * background. Built with its Builder; an image resource of 0 shows no image.
 */
public class LoginIncitationPageBean {

	/**
	 * 0 means the page shows no image.
	 */
	private final int imageResource;
	private final String title;
	private final String subtitle;
	/**
	 * Null when the builder was not given one; then the page has no background image.
	 */
	private final Drawable backgroundImage;

	private LoginIncitationPageBean(Builder builder) {
		this.imageResource = builder.imageResource;
		this.title = builder.title;
		this.subtitle = builder.subtitle;
		this.backgroundImage = builder.backgroundImage;
	}

	public int getImageResource() {
		return imageResource;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public Drawable getBackgroundImage() {
		return backgroundImage;
	}

	/**
	 * Each setter returns the builder so calls can be chained; fields not set stay null
	 * (imageResource 0).
	 */
	public static class Builder {

		private int imageResource = 0;
		private String title;
		private String subtitle;
		private Drawable backgroundImage;

		public Builder setImageResource(int imageResource) {
			this.imageResource = imageResource;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setSubtitle(String subtitle) {
			this.subtitle = subtitle;
			return this;
		}

		public Builder setBackgroundImage(Drawable backgroundImage) {
			this.backgroundImage = backgroundImage;
			return this;
		}

		/**
		 * Each call makes a new bean from the builder's values at that moment, so one builder can
		 * make several pages.
		 */
		public LoginIncitationPageBean create() {
			return new LoginIncitationPageBean(this);
		}
	}
}
