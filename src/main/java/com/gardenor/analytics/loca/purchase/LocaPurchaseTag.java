/*
 * Models a purchase analytics event. A builder collects item name, id, type and price along with
 * the attributes handled by the parent builder, and build() copies them into a tag. tag() sends
 * them to Localytics.tagPurchased and, when TagManager.DEBUG is set, echoes the tag through
 * LocaLogging. The tag is Parcelable: the parent's state is written and read first, then the item
 * fields.
 */
package com.gardenor.analytics.loca.purchase;

import android.os.Parcel;
import android.os.Parcelable;

import com.localytics.android.Localytics;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.loca.event.LocaEventTag;
import com.gardenor.analytics.logging.LocaLogging;

import java.util.Map;

public class LocaPurchaseTag extends LocaEventTag {

	private String mItemName;
	private String mItemId;
	private String mItemType;
	private long mItemPrice;

	public LocaPurchaseTag(LocaPurchaseTagBuilder builder) {
		super(builder);

		mItemName = builder.mItemName;
		mItemId = builder.mItemId;
		mItemType = builder.mItemType;
		mItemPrice = builder.mItemPrice;
	}

	@Override
	public void tag() {
		// An empty attribute map is replaced by null before sending. This changes the tag itself,
		// so later calls to tag() or LocaLogging.log also see null.
		if (this.attributes != null && this.attributes.size() == 0) {
			this.attributes = null;
		}

		Localytics.tagPurchased(mItemName, mItemId, mItemType, mItemPrice, this.attributes);

		if(TagManager.DEBUG) {
			LocaLogging.log(this);
		}
	}

	public static class LocaPurchaseTagBuilder extends LocaEventTag.LocaEventTagBuilder {

		private String mItemName;
		private String mItemId;
		private String mItemType;
		private long mItemPrice;

		public LocaPurchaseTagBuilder(String itemName, String itemId, String itemType, long itemPrice) {
			// Every purchase builder passes the same fixed string "Item Purchase" to the parent
			// builder; only the item fields differ between purchases.
			super("Item Purchase");

			this.mItemName = itemName;
			this.mItemId = itemId;
			this.mItemType = itemType;
			this.mItemPrice = itemPrice;
		}

		/**
		 * These overrides only narrow the return type, so chained calls keep the purchase builder
		 * and can still end in build() returning a LocaPurchaseTag.
		 */
		@Override
		public LocaPurchaseTagBuilder attributes(Map<String, ?> attributes) {
			super.attributes(attributes);
			return this;
		}

		@Override
		public LocaPurchaseTagBuilder attribute(String key, Object value) {
			super.attribute(key, value);
			return this;
		}

		@Override
		public LocaPurchaseTagBuilder removeAttribute(String key) {
			super.removeAttribute(key);
			return this;
		}

		@Override
		public LocaPurchaseTag build() {
			return new LocaPurchaseTag(this);
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The parent's fields go first, then the four item fields in a fixed order. The Parcel
		// constructor below must read them back in exactly this order and with the same types, or
		// every later value is misread.
		super.writeToParcel(out, flags);

		out.writeString(mItemName);
		out.writeString(mItemId);
		out.writeString(mItemType);
		out.writeLong(mItemPrice);
	}

	public static final Parcelable.Creator<LocaPurchaseTag> CREATOR
			= new Parcelable.Creator<LocaPurchaseTag>() {
		@Override
		public LocaPurchaseTag createFromParcel(Parcel in) {
			return new LocaPurchaseTag(in);
		}

		@Override
		public LocaPurchaseTag[] newArray(int size) {
			return new LocaPurchaseTag[size];
		}
	};

	protected LocaPurchaseTag(Parcel in) {
		super(in);

		mItemName = in.readString();
		mItemId = in.readString();
		mItemType = in.readString();
		mItemPrice = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
