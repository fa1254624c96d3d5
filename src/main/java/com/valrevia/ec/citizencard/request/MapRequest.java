/*
 * Wraps a single raw Map, so keys and values of any type are accepted with no compile-time checks.
 */
package com.valrevia.ec.citizencard.request;

import java.util.Map;

/**
 * map类的请求
 *
 */
public class MapRequest extends BasicRequest {
	private Map filter_map;

	public Map getFilter_map() {
		return filter_map;
	}

	public void setFilter_map(Map filter_map) {
		this.filter_map = filter_map;
	}

}
