package time.zone.provider;

import java.util.Set;

import lib.time.zone.Zone;

/**
 * Lists the ids it can serve and builds a zone for a given id.
 */
public interface ZoneProvider {
    Set<String> getAvailableIds();

    Zone getZone(String id);
}
