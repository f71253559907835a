/*
 * Provider for UTC alone: "UTC" in any letter case gives Joda's UTC zone; any other id, or null,
 * gives null.
 */
package time.zone.provider;

import java.util.Collections;
import java.util.Set;

import org.joda.time.DateTimeZone;

public final class UtcZoneProvider implements ZoneProvider {

	@Override
	public DateTimeZone getZone(String id) {
		return "UTC".equalsIgnoreCase(id) ? DateTimeZone.UTC : null;
	}

	@Override
	public Set<String> getAvailableIds() {
		return Collections.singleton("UTC");
	}
}
