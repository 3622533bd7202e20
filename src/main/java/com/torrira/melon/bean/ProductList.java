/*
 * Plain holder for one payment product's attributes, all kept as strings exactly as they were set,
 * plus a checked flag for selection in a list. ProductListParcelable writes and reads the fourteen
 * string fields in a fixed order to pass lists of these products between components. The checked
 * flag is not among the fields it carries.
 */
package com.torrira.melon.bean;

public class ProductList {
	private String paymentProdId;
	private String paymentProdName;
	private String paymentProdCateId;
	/**
	 * The YN fields hold flag strings; nothing here parses or checks them, so any text is stored
	 * unchanged.
	 */
	private String supportStreamYN;
	private String supportDrmYN;
	private String supportNonDrmYN;
	private String mobileOnlyYN;
	private String tariffCd;
	/**
	 * Price is a string, so no numeric conversion or validation happens in this class.
	 */
	private String price;
	private String usePeriod;
	private String limitStream;
	private String limitDown;
	private String paymentProdImg;
	private String intro;

	/**
	 * Selection state only; because the parcel code skips it, it comes back false after a parcel
	 * round trip.
	 */
	private boolean checked = false;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getPaymentProdId() {
		return paymentProdId;
	}

	public void setPaymentProdId(String paymentProdId) {
		this.paymentProdId = paymentProdId;
	}

	public String getPaymentProdName() {
		return paymentProdName;
	}

	public void setPaymentProdName(String paymentProdName) {
		this.paymentProdName = paymentProdName;
	}

	public String getPaymentProdCateId() {
		return paymentProdCateId;
	}

	public void setPaymentProdCateId(String paymentProdCateId) {
		this.paymentProdCateId = paymentProdCateId;
	}

	public String getSupportStreamYN() {
		return supportStreamYN;
	}

	public void setSupportStreamYN(String supportStreamYN) {
		this.supportStreamYN = supportStreamYN;
	}

	public String getSupportDrmYN() {
		return supportDrmYN;
	}

	public void setSupportDrmYN(String supportDrmYN) {
		this.supportDrmYN = supportDrmYN;
	}

	public String getSupportNonDrmYN() {
		return supportNonDrmYN;
	}

	public void setSupportNonDrmYN(String supportNonDrmYN) {
		this.supportNonDrmYN = supportNonDrmYN;
	}

	public String getMobileOnlyYN() {
		return mobileOnlyYN;
	}

	public void setMobileOnlyYN(String mobileOnlyYN) {
		this.mobileOnlyYN = mobileOnlyYN;
	}

	public String getTariffCd() {
		return tariffCd;
	}

	public void setTariffCd(String tariffCd) {
		this.tariffCd = tariffCd;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getUsePeriod() {
		return usePeriod;
	}

	public void setUsePeriod(String usePeriod) {
		this.usePeriod = usePeriod;
	}

	public String getLimitStream() {
		return limitStream;
	}

	public void setLimitStream(String limitStream) {
		this.limitStream = limitStream;
	}

	public String getLimitDown() {
		return limitDown;
	}

	public void setLimitDown(String limitDown) {
		this.limitDown = limitDown;
	}

	public String getPaymentProdImg() {
		return paymentProdImg;
	}

	public void setPaymentProdImg(String paymentProdImg) {
		this.paymentProdImg = paymentProdImg;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

}
