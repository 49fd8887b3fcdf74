/*
 * Defines string keys for per-user app info fields and the names of analytics events, grouped as
 * session events with a companion info value and standalone events. Two constants are format
 * patterns: APP_INFO_SOLO_LVL_FORMAT takes an int, so String.format with 3 gives "solo_lvl_3", and
 * the earned-free-pins event takes a string argument. Each value is the literal key or event name
 * that gets written out, so editing a value changes what is recorded, while renaming a constant
 * does not.
 */
package com.lorrolio.degrees.app.constant;

public class ParseConstant {

	/**
	 * Parse AppInfoForUser
	 */
	public static final String APP_INFO_SOLO_LVL_FORMAT				= "solo_lvl_%d";
	public static final String APP_INFO_REMAINING_COINS				= "remaining_coins";
	public static final String APP_INFO_COINS_PAID_USER				= "coins_paid_user";
	public static final String APP_INFO_REMAINING_PINS				= "remaining_pins";
	public static final String APP_INFO_PINS_PAID_USER				= "pins_paid_user";
	public static final String APP_INFO_PLAYED_PINS					= "played_pins";
	public static final String APP_INFO_PREMIUM_USER				= "premium_user";
	/**
	 * The constant says LOCAL but the key string is "selected_locale"; match stored data by the
	 * value.
	 */
	public static final String APP_INFO_SELECTED_LOCAL				= "selected_locale";

	/**
	 * EVENT SESSION
	 */
	public static final String EVENT_SESSION_COMPASS_JOKER_USED				= "Compass joker used";
	/**
	 * Companion info value for the compass joker event; the dice joker event below uses the same
	 * "try" value.
	 */
	public static final String EVENT_SESSION_COMPASS_JOKER_USED_INFO_COMP	= "try";

	public static final String EVENT_SESSION_DICE_JOKER_USED				= "Dice joker used";
	public static final String EVENT_SESSION_DICE_JOKER_USED_INFO_COMP		= "try";

	/**
	 * EVENT STANDALONE
	 */
	public static final String EVENT_STANDALONE_PURCHASED_PREMIUM				= "Purchased Premium";
	/**
	 * Each purchase event has an _AMAZON twin whose name only appends " Amazon", so the two
	 * variants stay distinct names.
	 */
	public static final String EVENT_STANDALONE_PURCHASED_PREMIUM_AMAZON		= "Purchased Premium Amazon";
	public static final String EVENT_STANDALONE_PURCHASED_PREMIUM_FREE 			= "Purchased Premium Free";
	public static final String EVENT_STANDALONE_PURCHASED_PREMIUM_FREE_AMAZON 	= "Purchased Premium Free Amazon";

	public static final String EVENT_STANDALONE_PURCHASED_PREMIUM_RESTORE		= "Purchased Premium Restore";
	public static final String EVENT_STANDALONE_PURCHASED_PREMIUM_RESTORE_AMAZON= "Purchased Premium Restore Amazon";

	/**
	 * Coin purchases come in four tiers, numbered 1 to 4 in both the constant and the event text;
	 * the _FREE sets below repeat them with " Free" appended.
	 */
	public static final String EVENT_STANDALONE_PURCHASED_COINS_1				= "Purchased Coins Tier 1";
	public static final String EVENT_STANDALONE_PURCHASED_COINS_2				= "Purchased Coins Tier 2";
	public static final String EVENT_STANDALONE_PURCHASED_COINS_3 				= "Purchased Coins Tier 3";
	public static final String EVENT_STANDALONE_PURCHASED_COINS_4 				= "Purchased Coins Tier 4";

	public static final String EVENT_STANDALONE_PURCHASED_COINS_1_AMAZON		= "Purchased Coins Tier 1 Amazon";
	public static final String EVENT_STANDALONE_PURCHASED_COINS_2_AMAZON		= "Purchased Coins Tier 2 Amazon";
	public static final String EVENT_STANDALONE_PURCHASED_COINS_3_AMAZON		= "Purchased Coins Tier 3 Amazon";
	public static final String EVENT_STANDALONE_PURCHASED_COINS_4_AMAZON		= "Purchased Coins Tier 4 Amazon";

	public static final String EVENT_STANDALONE_PURCHASED_PINS					= "Purchased Pins";
	public static final String EVENT_STANDALONE_PURCHASED_PINS_AMAZON			= "Purchased Pins Amazon";

	public static final String EVENT_STANDALONE_PURCHASED_COINS_1_FREE			= "Purchased Coins Tier 1 Free";
	public static final String EVENT_STANDALONE_PURCHASED_COINS_2_FREE			= "Purchased Coins Tier 2 Free";
	public static final String EVENT_STANDALONE_PURCHASED_COINS_3_FREE			= "Purchased Coins Tier 3 Free";
	public static final String EVENT_STANDALONE_PURCHASED_COINS_4_FREE			= "Purchased Coins Tier 4 Free";

	public static final String EVENT_STANDALONE_PURCHASED_COINS_1_FREE_AMAZON	= "Purchased Coins Tier 1 Free Amazon";
	public static final String EVENT_STANDALONE_PURCHASED_COINS_2_FREE_AMAZON	= "Purchased Coins Tier 2 Free Amazon";
	public static final String EVENT_STANDALONE_PURCHASED_COINS_3_FREE_AMAZON	= "Purchased Coins Tier 3 Free Amazon";
	public static final String EVENT_STANDALONE_PURCHASED_COINS_4_FREE_AMAZON	= "Purchased Coins Tier 4 Free Amazon";

	public static final String EVENT_STANDALONE_PURCHASED_PINS_FREE				= "Purchased Pins Free";
	public static final String EVENT_STANDALONE_PURCHASED_PINS_FREE_AMAZON		= "Purchased Pins Free Amazon";

	public static final String EVENT_STANDALONE_START_SOLO_CHALLENGE		= "Start solo challenge";
	public static final String EVENT_STANDALONE_PURCHASE_SOLO_CHALLENGE_ANSWER		= "Purchase solo challenge answer";
	public static final String EVENT_STANDALONE_PURCHASE_MULTI_CHALLENGE_ANSWER		= "Purchase multi challenge answer";
	/**
	 * These two are info values rather than event names, in the same role as the session
	 * _INFO_COMP values.
	 */
	public static final String EVENT_STANDALONE_INAPP_INFO_COMP			= "free";
	public static final String EVENT_STANDALONE_INAPP_INFO_COMP_RESTORE	= "restore";

	/**
	 * Incentive events come in pushed and printed pairs for three prompts; the strings say
	 * Temperature where the constants say DEGREES and use the prefix "Incitation", so search by
	 * the exact value.
	 */
	public static final String EVENT_STANDALONE_INCENTIVE_PREMIUM_DEGREES_TRY_PUSHED		= "Incitation: Premium Try Temperature Try pushed";
	public static final String EVENT_STANDALONE_INCENTIVE_PREMIUM_DEGREES_PUSHED			= "Incitation: Premium Temperature pushed";
	public static final String EVENT_STANDALONE_INCENTIVE_PREMIUM_STATS_PUSHED			= "Incitation: Premium Stats pushed";
	/**
	 * Unlike the stats event, both temperature printed strings put " - " before "printed", so
	 * exact text matters when matching them.
	 */
	public static final String EVENT_STANDALONE_INCENTIVE_PREMIUM_DEGREES_TRY_PRINTED	= "Incitation: Premium Temperature Try - printed";
	public static final String EVENT_STANDALONE_INCENTIVE_PREMIUM_DEGREES_PRINTED		= "Incitation: Premium Temperature - printed";
	public static final String EVENT_STANDALONE_INCENTIVE_PREMIUM_STATS_PRINTED			= "Incitation: Premium Stats printed";

	/**
	 * Format pattern with one %s slot: String.format with "5" yields "Earned Free Pins : 5",
	 * keeping the space before the colon.
	 */
	public static final String EVENT_STANDALONE_INCENTIVE_EARNED_FREE_PINS				= "Earned Free Pins : %s";
}
