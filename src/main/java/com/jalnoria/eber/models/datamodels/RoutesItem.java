package com.jalnoria.eber.models.datamodels;

import java.util.List;

import kd.c_2;

	/**
	 * Exposes only its legs list, which may be null.
	 */
	public class RoutesItem{

		public List<LegsItem> getLegs() {
			return legs;
		}
		@c_2("legs")
		private List<LegsItem> legs;
	}
