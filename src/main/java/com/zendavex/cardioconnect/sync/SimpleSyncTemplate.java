/*
 * A SyncTemplate that returns the URI and upload JSON given to its constructor and discards
 * whatever the server sends back.
 */
package com.zendavex.cardioconnect.sync;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleSyncTemplate extends SyncTemplate {
	private final String syncUri;
	private final JSONObject upData;

	public SimpleSyncTemplate(String syncUri, JSONObject updata) {
		super();
		this.syncUri = syncUri;
		this.upData = updata;
	}

	@Override
	protected String getSyncUri() {
		return syncUri;
	}

	/**
	 * Empty body, so responses are never stored.
	 */
	@Override
	protected void saveDownData(JSONObject jsonResult) throws JSONException {

	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		return upData;
	}

}
