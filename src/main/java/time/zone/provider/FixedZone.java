package time.zone.provider;

import org.joda.time.DateTimeZone;

/**
 * Zone with a single offset and name for every instant.
 */
public final class FixedZone extends DateTimeZone {

	private final String zoneName;
	private final int wallOffset;
	private final int standardOffset;

	public FixedZone(String id, String zoneName, int wallOffset, int standardOffset) {
		super(id);
		this.zoneName = zoneName;
		this.wallOffset = wallOffset;
		this.standardOffset = standardOffset;
	}

	@Override
	public String getNameKey(long l) {
		return zoneName;
	}

	@Override
	public int getOffset(long l) {
		return wallOffset;
	}

	@Override
	public int getOffsetFromLocal(long l) {
		return wallOffset;
	}

	@Override
	public boolean isFixed() {
		return true;
	}

	@Override
	public long nextTransition(long l) {
		// A fixed zone has no transitions, so both directions return the given instant.
		return l;
	}

	@Override
	public long previousTransition(long l) {
		return l;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}else if(!(o instanceof FixedZone)) {
			return false;
		}else {
			FixedZone zone = (FixedZone)o;
			// zoneName takes no part in equality or the hash, so zones that differ only in name
			// compare equal.
			return this.getID().equals(zone.getID()) && this.standardOffset == zone.standardOffset && this.wallOffset == zone.wallOffset;
		}
	}

	@Override
	public int hashCode() {
		return this.getID().hashCode() + 37 * this.standardOffset + 31 * this.wallOffset;
	}
}
