/*
 * Immutable pairing of a TransitionRule with a name and an int offset. computeStart and computeEnd
 * forward straight to the rule with the caller's standard and saving offsets; equality requires
 * all three fields to match.
 */
package time.zone.provider;

import java.io.DataInput;
import java.io.IOException;

final class ZoneInfoEntry {
	static ZoneInfoEntry read(DataInput in) throws IOException {
		// Java evaluates arguments left to right, so the stream is read as rule, UTF name, then
		// offset, narrowed to int.
		return new ZoneInfoEntry(TransitionRule.read(in), in.readUTF(), (int)ZoneReader.readMillis(in));
	}

	final TransitionRule rule;
	final String name;
	final int offset;

	ZoneInfoEntry(TransitionRule rule, String name, int offset) {
		this.rule = rule;
		this.name = name;
		this.offset = offset;
	}

	public long computeStart(long millis, int standardOffset, int saveOffset) {
		return this.rule.computeStart(millis, standardOffset, saveOffset);
	}

	public long computeEnd(long millis, int standardOffset, int saveOffset) {
		return this.rule.computeEnd(millis, standardOffset, saveOffset);
	}

	public String getName() {
		return this.name;
	}

	public int getOffset() {
		return this.offset;
	}

	@Override
	public boolean equals(Object other) {
		if(this == other) {
			return true;
		}else if(!(other instanceof ZoneInfoEntry)) {
			return false;
		}else{
			ZoneInfoEntry entry = (ZoneInfoEntry) other;
			return this.offset == entry.offset && this.name.equals(entry.name) && this.rule.equals(entry.rule);
		}
	}
}
