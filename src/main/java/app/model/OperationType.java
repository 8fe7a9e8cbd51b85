/*
 * Maps operation codes from the server to constants. fromCode scans all values and falls back to
 * UNKNOWN.
 */
package app.model;

public enum OperationType {

	UNKNOWN("UNKNOWN"),
	PURCHASE("PURCHASE"),
	CARD_PAYMENT("CARD_PAYMENT"),
	CHECK_IN("CHECK_IN"),
	EXCHANGE("EXCHANGE"),
	EXCHANGE_DISCARD("EXCHANGE_DISCARD"),
	COMPLETED_SELF_INFORMATION("COMPLETED_SELF_INFORMATION"),
	POLL_RESOLVED("POLL_RESOLVED"),
	USER_INVITATION_ACCEPTED("USER_INVITATION_ACCEPTED"),
	ACCEPT_INVITATION("ACCEPT_INVITATION"),
	USE_PROMOTION("USE_PROMOTION"),
	USER_JOIN("USER_JOIN"),
	CORRECTION("CORRECTION"),
	/**
	 * The gift-card constants carry codes that differ from their names, so lookup must go through
	 * fromCode rather than valueOf.
	 */
	GIFT_CARD_DONATION("TAPON_DEPOSIT"),
	GIFT_CARD_PURCHASE("TAPON_PAYMENT"),
	GIFT_CARD_OUTGOING("TAPON_INTERNAL_OUTGOING_TRANSFER"),
	GIFT_CARD_INCOMING("TAPON_INTERNAL_INCOMING_TRANSFER"),
	EXTRA_POINTS("EXTRA_POINTS");

	public final String code;

	/**
	 * A null or unmatched code returns UNKNOWN, because equals never matches null.
	 */
	public static OperationType fromCode(String code) {
		for (int i = 0; i < values().length; i++) {
			if (values()[i].code.equals(code)) {
				return values()[i];
			}
		}
		return UNKNOWN;
	}

	OperationType(String code) {
		this.code = code;
	}

}
