/*
 * Holds the list Gson reads from the "legs" JSON key, readable through getLegs with no setter.
 */
package com.jalnoria.eber.models.datamodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;

	public class RoutesItem{

		public List<LegsItem> getLegs() {
			return legs;
		}
		@SerializedName("legs")
		private List<LegsItem> legs;
	}
