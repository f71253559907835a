/*
 * Joda time zone with one constant offset and name key: every instant gets wallOffset, whether the
 * instant is UTC or local. There are no transitions, so both transition queries return their
 * argument. standardOffset is kept only for equality and hashing.
 */
package time.zone.provider;

import org.joda.time.DateTimeZone;

public final class FixedZone extends DateTimeZone {

	private final String nameKey;
	private final int wallOffset;
	private final int standardOffset;

	public FixedZone(String id, String nameKey, int wallOffset, int standardOffset) {
		super(id);
		this.nameKey = nameKey;
		this.wallOffset = wallOffset;
		this.standardOffset = standardOffset;
	}

	@Override
	public String getNameKey(long millis) {
		return nameKey;
	}

	@Override
	public int getOffset(long millis) {
		return wallOffset;
	}

	@Override
	public int getOffsetFromLocal(long millis) {
		return wallOffset;
	}

	@Override
	public boolean isFixed() {
		return true;
	}

	/**
	 * Returning the input unchanged is how a zone reports that no transition exists.
	 */
	@Override
	public long nextTransition(long millis) {
		return millis;
	}

	@Override
	public long previousTransition(long millis) {
		return millis;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}else if(!(o instanceof FixedZone)) {
			return false;
		}else {
			FixedZone zone = (FixedZone)o;
			// nameKey takes no part in equality or the hash, so zones that differ only in name
			// compare equal.
			return this.getID().equals(zone.getID()) && this.standardOffset == zone.standardOffset && this.wallOffset == zone.wallOffset;
		}
	}

	@Override
	public int hashCode() {
		return this.getID().hashCode() + 37 * this.standardOffset + 31 * this.wallOffset;
	}
}
