/*
 * Source of time zones: it lists the ids it can supply and returns the zone for a given id.
 */
package time.zone.provider;

import java.util.Set;

import org.joda.time.DateTimeZone;

public interface ZoneProvider {
    Set<String> getAvailableIds();

    DateTimeZone getZone(String id);
}
