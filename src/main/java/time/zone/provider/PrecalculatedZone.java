/*
 * Time zone backed by an ascending table of transition instants, each paired with a wall offset, a
 * standard offset and a name key, with an optional TailZone for instants past the table's end.
 * read() decodes this from a stream. Every lookup binary-searches the table and uses the entry at
 * or before the instant; before the first transition, the offset is 0 and the name key is "UTC".
 */
package time.zone.provider;

import java.io.DataInput;
import java.io.IOException;
import java.util.Arrays;

import org.joda.time.DateTimeZone;

final class PrecalculatedZone extends DateTimeZone {

	/**
	 * Stream layout: an unsigned-short string count and that many UTF strings; an int record
	 * count; per record three ZoneReader.readMillis values and a pool index; then a boolean saying
	 * whether a tail zone follows. binarySearch later requires the transitions to be in ascending
	 * order.
	 */
	static PrecalculatedZone read(DataInput in, String id) throws IOException {
		int count = in.readUnsignedShort();
		String[] pool = new String[count];

		for(int i = 0; i < count; ++i) {
			pool[i] = in.readUTF();
		}

		count = in.readInt();
		long[] transitions = new long[count];
		int[] wallOffsets = new int[count];
		int[] standardOffsets = new int[count];
		String[] nameKeys = new String[count];

		for(int i = 0; i < count; ++i) {
			transitions[i] = ZoneReader.readMillis(in);
			// Offsets are narrowed to int milliseconds.
			wallOffsets[i] = (int)ZoneReader.readMillis(in);
			standardOffsets[i] = (int)ZoneReader.readMillis(in);

			try {
				// The index width depends on pool size: one unsigned byte when there are fewer
				// than 256 strings, else an unsigned short. An index past the pool becomes an
				// IOException.
				nameKeys[i] = pool[pool.length < 256?in.readUnsignedByte():in.readUnsignedShort()];
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new IOException("Invalid encoding");
			}
		}

		TailZone tailZone = null;
		if (in.readBoolean()) {

			tailZone = TailZone.read(in, id);
		}
		return new PrecalculatedZone(id, transitions, wallOffsets, standardOffsets, nameKeys, tailZone);
	}

	private final long[] transitions;
	private final int[] wallOffsets;
	private final int[] standardOffsets;
	private final String[] nameKeys;
	private final TailZone tailZone;

	private PrecalculatedZone(String id, long[] transitions, int[] wallOffsets, int[] standardOffsets, String[] nameKeys, TailZone tailZone) {
		super(id);
		this.transitions = transitions;
		this.wallOffsets = wallOffsets;
		this.standardOffsets = standardOffsets;
		this.nameKeys = nameKeys;
		this.tailZone = tailZone;
	}

	@Override
	public String getNameKey(long millis) {
		// binarySearch returns -(insertion point) - 1, and ~ recovers the insertion point. With
		// transitions {100, 200}: 150 gives -2, then 1, so entry 0 applies; 50 gives index 0, so
		// "UTC"; 250 gives 2, past the table, so the tail or the last entry applies.
		int index = Arrays.binarySearch(this.transitions, millis);
		if(index >= 0) {
			return this.nameKeys[index];// 在transitions里面直接找到了
		}else{
			index = ~index;
			if(index < this.transitions.length) {
				return index > 0?this.nameKeys[index - 1]:"UTC";
			}else{
				if(this.tailZone == null) {
					return this.nameKeys[index - 1];
				}else{
					return this.tailZone.getNameKey(millis);
				}
			}
		}
	}

	@Override
	public int getOffset(long millis) {
		int index = Arrays.binarySearch(this.transitions, millis);
		if(index >= 0) {
			return this.wallOffsets[index];
		}else{
			index = ~index;
			if(index < this.transitions.length) {
				return index > 0?this.wallOffsets[index - 1]:0;
			}else{
				if(this.tailZone == null) {
					return this.wallOffsets[index - 1];
				}else{
					return this.tailZone.getOffset(millis);
				}
			}
		}
	}

	@Override
	public boolean isFixed() {
		return false;
	}

	@Override
	public long nextTransition(long millis) {
		int index = Arrays.binarySearch(this.transitions, millis);
		// An exact hit moves on to the following entry.
		index = index >= 0?index + 1:~index;
		if(index < this.transitions.length) {
			return this.transitions[index];
		}else{
			if(this.tailZone != null) {
				long last = this.transitions[this.transitions.length - 1];
				// The tail search starts no earlier than the table's last transition.
				if(millis < last) {
					millis = last;
				}
				return this.tailZone.nextTransition(millis);
			}else{
				return millis;
			}
		}
	}

	@Override
	public long previousTransition(long millis) {
		int index = Arrays.binarySearch(this.transitions, millis);
		if(index >= 0) {
			// An exact hit answers one millisecond before it, e.g. 200 gives 199 for transitions
			// {100, 200}; 150 gives 99. The Long.MIN_VALUE checks stop the subtraction from
			// wrapping.
			return millis > Long.MIN_VALUE?millis - 1L:millis;
		}else{
			index = ~index;
			if(index < this.transitions.length) {
				return index > 0 && this.transitions[index - 1] > Long.MIN_VALUE?this.transitions[index - 1] - 1L:millis;
			}else{
				if(this.tailZone != null) {
					long previous = this.tailZone.previousTransition(millis);
					// The tail's answer is used only if it is strictly earlier; otherwise the
					// table's last transition minus one is returned.
					if(previous < millis) {
						return previous;
					}
				}
				return this.transitions[index - 1] > Long.MIN_VALUE?this.transitions[index - 1] - 1L:millis;
			}
		}
	}

	@Override
	public boolean equals(Object other) {
		if(this == other) {
			return true;
		}else if(!(other instanceof PrecalculatedZone)) {
			return false;
		}else{
			PrecalculatedZone zone = (PrecalculatedZone) other;
			return this.getID().equals(zone.getID()) && Arrays.equals(this.transitions, zone.transitions) && Arrays.equals(this.nameKeys, zone.nameKeys) && Arrays.equals(this.wallOffsets, zone.wallOffsets) && Arrays.equals(this.standardOffsets, zone.standardOffsets) && (this.tailZone != null?this.tailZone.equals(zone.tailZone):zone.tailZone == null);
		}
	}

}
