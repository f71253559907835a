package time.zone.provider;

import java.util.Collections;
import java.util.Set;

import lib.time.zone.Zone;

public final class UtcZoneProvider implements ZoneProvider {

	@Override
	public Zone getZone(String id) {
		// Matches "UTC" in any letter case. Every other id gives null.
		return "UTC".equalsIgnoreCase(id) ? Zone.UTC : null;
	}

	@Override
	public Set<String> getAvailableIds() {
		return Collections.singleton("UTC");
	}
}
