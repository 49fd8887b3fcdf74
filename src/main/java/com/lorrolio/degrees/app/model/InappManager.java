/*
 * Holds the in-app product ids, pack amounts and discount percents, and builds the matching item
 * objects when asked. getCoinsPacks and getPinsPacks create fresh lists on every call, and the
 * FromInappId lookups scan those lists. getInappItem sends an id to the right builder, and
 * getInappIds lists every product id. Apart from the constants, no state is kept between calls.
 */
package com.lorrolio.degrees.app.model;

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.app.CoinsPack;
import com.lorrolio.degrees.app.model.app.InappItem;
import com.lorrolio.degrees.app.model.app.PinsPack;
import com.lorrolio.degrees.app.model.app.PremiumPack;

import java.util.ArrayList;
import java.util.Iterator;

public class InappManager {

	/**
	 * These are the discount percentages passed to each coins pack; pack 1 has no discount.
	 */
	public static final int COINS_PACK_1_REDUC_PERCENT = 0;
	public static final int COINS_PACK_2_REDUC_PERCENT = 15;
	public static final int COINS_PACK_3_REDUC_PERCENT = 30;
	public static final int COINS_PACK_4_REDUC_PERCENT = 45;

	/**
	 * These are the product ids. getInappIds returns all eleven, and getInappItem compares an
	 * incoming id with them ignoring case.
	 */
	public static final String PREMIUM_INAPP_ID = "com.scimob.94degrees.products.premium.user";
	public static final String PINS_INAPP_ID = "com.scimob.94degrees.products.pins";
	public static final String COINS_PACK_1_INAPP_ID = "com.scimob.94degrees.products.coins.tier_1";
	public static final String COINS_PACK_2_INAPP_ID = "com.scimob.94degrees.products.coins.tier_2";
	public static final String COINS_PACK_3_INAPP_ID = "com.scimob.94degrees.products.coins.tier_3";
	public static final String COINS_PACK_4_INAPP_ID = "com.scimob.94degrees.products.coins.tier_4";
	public static final String COINS_PACK_5_INAPP_ID = "com.scimob.94degrees.products.coins.tier_5";
	public static final String PINS_PACK_1_INAPP_ID = "com.scimob.94degrees.products.pins.tier_1";
	public static final String PINS_PACK_2_INAPP_ID = "com.scimob.94degrees.products.pins.tier_2";
	public static final String PINS_PACK_3_INAPP_ID = "com.scimob.94degrees.products.pins.tier_3";
	public static final String PINS_PACK_4_INAPP_ID = "com.scimob.94degrees.products.pins.tier_4";

	/**
	 * Amounts per pack; the premium pack is built with 500 coins.
	 */
	private static final int COINS_PREMIUM_AMOUNT = 500;
	private static final int PINS_PACK_1_AMOUNT = 150;
	private static final int PINS_PACK_2_AMOUNT = 1000;
	private static final int PINS_PACK_3_AMOUNT = 2500;
	private static final int PINS_PACK_4_AMOUNT = 6000;
	private static final int COINS_PACK_1_AMOUNT = 350;
	private static final int COINS_PACK_2_AMOUNT = 750;
	private static final int COINS_PACK_3_AMOUNT = 2000;
	private static final int COINS_PACK_4_AMOUNT = 4500;
	private static final int COINS_PACK_5_AMOUNT = 10000;

	/**
	 * The single pins product is built from PINS_INAPP_ID alone, with no amount, unlike the tiered
	 * pins packs below.
	 */
	public static PinsPack getPinsPack() {
		PinsPack pinsPack = new PinsPack(PINS_INAPP_ID);
		return pinsPack;
	}

	public static PremiumPack getPremiumPack() {
		PremiumPack premiumPack = new PremiumPack(COINS_PREMIUM_AMOUNT, PREMIUM_INAPP_ID);

		return premiumPack;
	}

	/**
	 * The list is built in the order pack 1, 3, 4, 5, then 2, and callers that walk it in order
	 * see that order rather than tier order.
	 */
	public static ArrayList<CoinsPack> getCoinsPacks() {
		ArrayList<CoinsPack> coinsPacks = new ArrayList<CoinsPack>(4);
		CoinsPack coinsPack;

		// 1
		coinsPack = new CoinsPack(CoinsPack.TypeCoinsPack.COINS_PACK_1,
				COINS_PACK_1_AMOUNT, COINS_PACK_1_INAPP_ID, COINS_PACK_1_REDUC_PERCENT,
				R.drawable.ic_piece_1);
		coinsPacks.add(coinsPack);

		// 2
		coinsPack = new CoinsPack(CoinsPack.TypeCoinsPack.COINS_PACK_3,
				COINS_PACK_3_AMOUNT, COINS_PACK_3_INAPP_ID, COINS_PACK_3_REDUC_PERCENT,
				R.drawable.ic_piece_2);
		coinsPacks.add(coinsPack);

		// 3
		coinsPack = new CoinsPack(CoinsPack.TypeCoinsPack.COINS_PACK_4,
				COINS_PACK_4_AMOUNT, COINS_PACK_4_INAPP_ID, COINS_PACK_4_REDUC_PERCENT,
				R.drawable.ic_piece_3);
		coinsPacks.add(coinsPack);

		// 4
		coinsPack = new CoinsPack(CoinsPack.TypeCoinsPack.COINS_PACK_5,
				COINS_PACK_5_AMOUNT, COINS_PACK_5_INAPP_ID, COINS_PACK_4_REDUC_PERCENT,
				R.drawable.ic_piece_4);
		coinsPacks.add(coinsPack);

		// 5
		coinsPack = new CoinsPack(CoinsPack.TypeCoinsPack.COINS_PACK_2,
				COINS_PACK_2_AMOUNT, COINS_PACK_2_INAPP_ID, COINS_PACK_2_REDUC_PERCENT,
				R.drawable.ic_piece_2);
		coinsPacks.add(coinsPack);

		return coinsPacks;
	}

	/**
	 * Builds a new coins list and returns the first pack whose haveSameInappId accepts the id, or
	 * null when no pack does.
	 */
	public static CoinsPack getCoinsPackFromInappId(String inappId) {
		CoinsPack coinsPack = null;
		Iterator<CoinsPack> iterator = InappManager.getCoinsPacks().iterator();
		while (iterator.hasNext()) {
			coinsPack = iterator.next();
			if (coinsPack.haveSameInappId(inappId)) {
				return coinsPack;
			}
		}
		return null;
	}

	public static ArrayList<PinsPack> getPinsPacks() {
		ArrayList<PinsPack> pinsPacks = new ArrayList<PinsPack>(4);
		PinsPack pinsPack;

		// 1
		pinsPack = new PinsPack(PinsPack.TypePinsPack.PINS_PACK_1, PINS_PACK_1_AMOUNT,
				PINS_PACK_1_INAPP_ID);
		pinsPacks.add(pinsPack);

		// 2
		pinsPack = new PinsPack(PinsPack.TypePinsPack.PINS_PACK_2, PINS_PACK_2_AMOUNT,
				PINS_PACK_2_INAPP_ID);
		pinsPacks.add(pinsPack);

		// 3
		pinsPack = new PinsPack(PinsPack.TypePinsPack.PINS_PACK_3, PINS_PACK_3_AMOUNT,
				PINS_PACK_3_INAPP_ID);
		pinsPacks.add(pinsPack);

		// 4
		pinsPack = new PinsPack(PinsPack.TypePinsPack.PINS_PACK_4, PINS_PACK_4_AMOUNT,
				PINS_PACK_4_INAPP_ID);
		pinsPacks.add(pinsPack);

		return pinsPacks;
	}

	/**
	 * Builds a new pins list and returns the first pack whose haveSameInappId accepts the id, or
	 * null when no pack does.
	 */
	public static PinsPack getPinsPackFromInappId(String inappId) {
		PinsPack pinsPack = null;
		Iterator<PinsPack> iterator = InappManager.getPinsPacks().iterator();
		while (iterator.hasNext()) {
			pinsPack = iterator.next();
			if (pinsPack.haveSameInappId(inappId)) {
				return pinsPack;
			}
		}
		return null;
	}

	/**
	 * The order is premium, the single pins product, the five coins tiers, then the four pins
	 * tiers.
	 */
	public static ArrayList<String> getInappIds() {
		ArrayList<String> inappIds = new ArrayList<String>(11);

		inappIds.add(PREMIUM_INAPP_ID);
		inappIds.add(PINS_INAPP_ID);
		inappIds.add(COINS_PACK_1_INAPP_ID);
		inappIds.add(COINS_PACK_2_INAPP_ID);
		inappIds.add(COINS_PACK_3_INAPP_ID);
		inappIds.add(COINS_PACK_4_INAPP_ID);
		inappIds.add(COINS_PACK_5_INAPP_ID);
		inappIds.add(PINS_PACK_1_INAPP_ID);
		inappIds.add(PINS_PACK_2_INAPP_ID);
		inappIds.add(PINS_PACK_3_INAPP_ID);
		inappIds.add(PINS_PACK_4_INAPP_ID);

		return inappIds;
	}

	/**
	 * Returns null for an id that matches no known product. A null inappId throws
	 * NullPointerException at the first equalsIgnoreCase.
	 */
	public static InappItem getInappItem(String inappId) {
		InappItem inappItem = null;
		// Premium and the single pins product are checked before the tiered ids. The coins and
		// pins tier branches hand off to the lookups above.
		if (inappId.equalsIgnoreCase(InappManager.PREMIUM_INAPP_ID)) {
			inappItem = getPremiumPack();
		} else if (inappId.equalsIgnoreCase(InappManager.PINS_INAPP_ID)) {
			inappItem = getPinsPack();
		} else if (inappId.equalsIgnoreCase(InappManager.COINS_PACK_1_INAPP_ID)
				|| inappId.equalsIgnoreCase(InappManager.COINS_PACK_2_INAPP_ID)
				|| inappId.equalsIgnoreCase(InappManager.COINS_PACK_3_INAPP_ID)
				|| inappId.equalsIgnoreCase(InappManager.COINS_PACK_4_INAPP_ID)
				|| inappId.equalsIgnoreCase(InappManager.COINS_PACK_5_INAPP_ID)) {
			inappItem = getCoinsPackFromInappId(inappId);
		} else if (inappId.equalsIgnoreCase(InappManager.PINS_PACK_1_INAPP_ID)
				|| inappId.equalsIgnoreCase(InappManager.PINS_PACK_2_INAPP_ID)
				|| inappId.equalsIgnoreCase(InappManager.PINS_PACK_3_INAPP_ID)
				|| inappId.equalsIgnoreCase(InappManager.PINS_PACK_4_INAPP_ID)) {
			inappItem = getPinsPackFromInappId(inappId);
		}

		return inappItem;
	}

}
