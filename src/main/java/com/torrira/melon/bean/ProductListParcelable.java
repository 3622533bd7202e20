/*
 * Carries a list of ProductList entries across a Parcel. writeToParcel writes the item count and
 * then each item's fourteen strings, and the Parcel constructor reads them back in the same order.
 * The read and write sequences must stay in step field by field: adding, removing or reordering a
 * field on one side shifts every later value. The checked flag is not carried.
 */
package com.torrira.melon.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductListParcelable extends ArrayList<ProductList> implements
		Parcelable {

	private static final long serialVersionUID = -3191134442064740213L;

	/**
	 * Android finds this static field by name when unparceling; createFromParcel rebuilds the list
	 * through the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ProductListParcelable createFromParcel(Parcel in) {
			return new ProductListParcelable(in);
		}

		public Object[] newArray(int size) {
			return null;
		}
	};

	public ProductListParcelable() {
	}

	public ProductListParcelable(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {

		// Clears first so the list ends up holding exactly the parcelled entries.
		clear();

		// Read and set counter
		int size = in.readInt();

		// Read and set values
		for (int i = 0; i < size; ++i) {
			// Each string is restored through the setter matching the getter used at the same step
			// of writeToParcel; Parcel string fields can carry null, so null values survive.
			ProductList c = new ProductList();
			c.setPaymentProdId(in.readString());
			c.setPaymentProdName(in.readString());
			c.setPaymentProdCateId(in.readString());
			c.setSupportStreamYN(in.readString());
			c.setSupportDrmYN(in.readString());
			c.setSupportNonDrmYN(in.readString());
			c.setMobileOnlyYN(in.readString());
			c.setTariffCd(in.readString());
			c.setPrice(in.readString());
			c.setUsePeriod(in.readString());
			c.setLimitStream(in.readString());
			c.setLimitDown(in.readString());
			c.setPaymentProdImg(in.readString());
			c.setIntro(in.readString());
			add(c);
		}
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {

		// Write parcelable list size
		int size = size();
		// A size of zero writes no items, and reading it back yields an empty list.
		dest.writeInt(size);

		// Write parcelable items
		for (int i = 0; i < size; ++i) {
			ProductList c = get(i);
			dest.writeString(c.getPaymentProdId());
			dest.writeString(c.getPaymentProdName());
			dest.writeString(c.getPaymentProdCateId());
			dest.writeString(c.getSupportStreamYN());
			dest.writeString(c.getSupportDrmYN());
			dest.writeString(c.getSupportNonDrmYN());
			dest.writeString(c.getMobileOnlyYN());
			dest.writeString(c.getTariffCd());
			dest.writeString(c.getPrice());
			dest.writeString(c.getUsePeriod());
			dest.writeString(c.getLimitStream());
			dest.writeString(c.getLimitDown());
			dest.writeString(c.getPaymentProdImg());
			dest.writeString(c.getIntro());
		}
	}
}
