/* Stand-in for the sync service's API model (the service is not available here). */
package de.belvaria.sync.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/** A changed row: its table and its columns */
public final class SyncItem extends GenericJson {
	@Key
	private String table;

	@Key
	private SyncData data;

	public String getTable() {
		return table;
	}

	public SyncItem setTable(String table) {
		this.table = table;
		return this;
	}

	public SyncData getData() {
		return data;
	}

	public SyncItem setData(SyncData data) {
		this.data = data;
		return this;
	}
}
