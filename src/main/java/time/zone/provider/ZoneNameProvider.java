/*
 * Joda NameProvider that resolves a zone's localized short and long names from the JDK's date
 * format zone strings. Results are cached per locale, then per zone id. Each zone's map is keyed
 * by the English short standard and daylight names, which serve as name keys, and holds the
 * localized {short, long} pair. Both getters share getZoneNames and read element 0 or element 1.
 */
package time.zone.provider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTimeUtils;
import org.joda.time.tz.NameProvider;

public class ZoneNameProvider implements NameProvider {

	private HashMap<Locale, Map<String, Map<String, Object>>> cache = this.createMap();

	@Override
	public String getShortName(Locale locale, String zoneId, String nameKey) {

		String[] names = this.getZoneNames(locale, zoneId, nameKey);
		return names == null?null:names[0];
	}

	@Override
	public String getName(Locale locale, String zoneId, String nameKey) {

		String[] names = this.getZoneNames(locale, zoneId, nameKey);
		return names == null?null:names[1];
	}

	// Returns {short name, long name} for the name key, caching the zone strings per locale and zone
	private synchronized String[] getZoneNames(Locale locale, String zoneId, String nameKey) {

		String[] englishNames = null;
		String[] localNames = null;
		// Any null argument skips the lookup and returns null.
		if(locale != null && zoneId != null && nameKey != null) {
			Map<String, Map<String, Object>> zoneMap = this.cache.get(locale);
			if(zoneMap == null) {
				this.cache.put(locale, zoneMap = this.createMap());
			}
			Map<String, Object> nameMap = zoneMap.get(zoneId);
			if(nameMap == null) {
				// The empty map is cached before searching, so a zone id absent from the zone
				// strings keeps returning null without a rescan.
				zoneMap.put(zoneId, nameMap = this.createMap());
				String[][] zoneStrings = DateTimeUtils.getDateFormatSymbols(Locale.ENGLISH).getZoneStrings();
				int length = zoneStrings.length;

				int i;
				String[] entry;
				for(i = 0; i < length; ++i) {
					entry = zoneStrings[i];
					// Zone string rows are {id, long standard, short standard, long daylight,
					// short daylight}, hence the length check.
					if(entry != null && entry.length == 5 && zoneId.equals(entry[0])) {
						englishNames = entry;
						break;
					}
				}

				zoneStrings = DateTimeUtils.getDateFormatSymbols(locale).getZoneStrings();
				length = zoneStrings.length;

				for(i = 0; i < length; ++i) {
					entry = zoneStrings[i];
					if(entry != null && entry.length == 5 && zoneId.equals(entry[0])) {
						localNames = entry;
						break;
					}
				}

				if(englishNames != null && localNames != null) {
					// Keyed by the English short standard name; the value is {localized short,
					// localized long}.
					nameMap.put(englishNames[2], new String[] {localNames[2], localNames[1]});
					// When the English standard and daylight short names are equal, the daylight
					// entry gets "-Summer" appended so it does not overwrite the standard entry.
					if(englishNames[2].equals(englishNames[4])) {
						nameMap.put(englishNames[4] + "-Summer", new String[] {localNames[4], localNames[3]});
					} else {
						nameMap.put(englishNames[4], new String[] {localNames[4], localNames[3]});
					}
				}
			}
			return (String[])nameMap.get(nameKey);
		}
		return localNames;
	}

	private <K, V> HashMap<K, V> createMap() {
		return new HashMap<K, V>(7);
	}
}
