/*
 * Turns parsed configuration parameters into a key-to-value map; a later parameter with the same
 * key replaces an earlier one, and a null list leaves getParams returning null.
 */
package com.welvelia.android.appinit.model;

import java.util.HashMap;
import java.util.List;

public final class ParamsHolder {

	public static final class ParamsMap extends HashMap<String, String> {
		// nothing to add here
	}

	private ParamsMap params;

	public ParamsHolder(final List<InitResponse.ConfParam> params) {
		if (params != null) {
			this.params = new ParamsMap();
			for (InitResponse.ConfParam param : params) {
				this.params.put(param.key, param.value);
			}
		}
	}

	public final ParamsMap getParams() {
		return params;
	}

}
