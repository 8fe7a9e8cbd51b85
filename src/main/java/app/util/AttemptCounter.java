/*
 * Counts page requests for a paged load and records when loading should stop. tryAdvance inspects
 * each fetched batch. A non-empty batch that reaches the limit bumps the attempt count, and so
 * does any non-empty batch when the limit is zero or less; any other batch marks the counter
 * exhausted. reset returns it to the first attempt.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class AttemptCounter implements Parcelable, Serializable {
	public AttemptCounter(int limit) {
		this.attempts = 1;
		this.limit = limit;
		this.exhausted = false;
	}

	public AttemptCounter() {
		this(0);
	}

	/**
	 * True once any increment has happened or the end was reached, since a fresh or reset counter
	 * starts with attempts at 1.
	 */
	public boolean hasRetried() {
		return attempts > 1 || this.exhausted;
	}

	public void incrementAttempts() {
		++attempts;
	}

	/**
	 * Example with limit 20: a batch of 20 returns false and moves attempts from 1 to 2, while a
	 * batch of 7 or an empty one sets exhausted and returns true.
	 */
	public boolean tryAdvance(ArrayList<?> records) {
		if (!records.isEmpty() && (this.limit <= 0 || records.size() >= this.limit)) {
			incrementAttempts();
			return false;
		}

		// no point querying more pages - it seems we have reached the last one.
		this.exhausted = true;
		return true;
	}

	public void reset() {
		this.attempts = 1;
		this.exhausted = false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.attempts);
		dest.writeInt(this.limit);
		dest.writeInt(this.exhausted ? 1 : 0);
	}

	/**
	 * Reads attempts, limit and exhausted in the same order writeToParcel writes them; changing
	 * one order without the other scrambles the restored values.
	 */
	private AttemptCounter(Parcel in) {
		this.attempts = in.readInt();
		this.limit = in.readInt();
		this.exhausted = in.readInt() == 1;
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public AttemptCounter createFromParcel(Parcel in) {
			return new AttemptCounter(in);
		}

		@Override
		public AttemptCounter[] newArray(int size) {
			return new AttemptCounter[size];
		}
	};

	public int attempts;
	public int limit;

	public boolean exhausted;
}
