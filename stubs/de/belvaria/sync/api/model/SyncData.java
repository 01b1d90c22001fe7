/* Stand-in for the sync service's API model (the service is not available here). */
package de.belvaria.sync.api.model;

import com.google.api.client.json.GenericJson;

/** The columns of a changed row, by name */
public final class SyncData extends GenericJson {
}
