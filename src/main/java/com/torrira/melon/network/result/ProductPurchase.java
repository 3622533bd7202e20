/*
 * Holds one purchasable product as read from a JSON response: Gson matches each key named in
 * @SerializedName to its field and sets that field by reflection, so no constructor or setter runs
 * during parsing. The public fields, the full constructor and the getter/setter pairs all read and
 * write the same storage, and no method checks or converts a value. A key missing from the
 * response leaves its field at the Java default, null or 0.
 */
package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

public class ProductPurchase {
    // 상품 설명
    @SerializedName("description")
    public String description;
    // 상품 ID
    @SerializedName("paymentProdId")
    public String paymentProdId;
    // 상품 명
    @SerializedName("paymentProdName")
    public String paymentProdName;
    // 상품 카테고리
    @SerializedName("paymentProdCateId")
    public String paymentProdCateId;
    // 프로덕(상품)이미지
    @SerializedName("paymentProdImg")
    public String paymentProdImg;
    // 모바일 전용
    @SerializedName("mobileOnlyYN")
    public String mobileOnlyYN;
    // DRM 지원
    @SerializedName("supportDrmYN")
    public String supportDrmYN;
    // non-DRM 지원
    @SerializedName("supportNonDrmYN")
    public String supportNonDrmYN;
    // 스트리밍 지원
    @SerializedName("supportStreamYN")
    public String supportStreamYN;
    // 가격
    @SerializedName("price")
    public double price;
    // 요금제 코드
    @SerializedName("tariffCd")
    public String tariffCd;
    // 사용기간
    @SerializedName("usePeriod")
    public int usePeriod;
    // 다운로드 제한
    @SerializedName("limitDown")
    public int limitDown;
    // 스트리밍 제한
    @SerializedName("limitStream")
    public int limitStream;
    // 프리뷰
    @SerializedName("intro")
    public int intro;
    /**
     * Builds an instance in code with every field given positionally. Most arguments are Strings,
     * so two swapped String values still compile and land in the wrong fields. Gson parsing does
     * not go through this constructor.
     */
    public ProductPurchase(String description, String paymentProdId, String paymentProdName, String paymentProdCateId, String paymentProdImg, String mobileOnlyYN, String supportDrmYN, String supportNonDrmYN, String supportStreamYN, double price, String tariffCd, int usePeriod, int limitDown, int limitStream, int intro) {
        this.description = description;
        this.paymentProdId = paymentProdId;
        this.paymentProdName = paymentProdName;
        this.paymentProdCateId = paymentProdCateId;
        this.paymentProdImg = paymentProdImg;
        this.mobileOnlyYN = mobileOnlyYN;
        this.supportDrmYN = supportDrmYN;
        this.supportNonDrmYN = supportNonDrmYN;
        this.supportStreamYN = supportStreamYN;
        this.price = price;
        this.tariffCd = tariffCd;
        this.usePeriod = usePeriod;
        this.limitDown = limitDown;
        this.limitStream = limitStream;
        this.intro = intro;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getPaymentProdId() {
        return paymentProdId;
    }
    /**
     * Setters only assign. Because the fields are public and Gson writes them directly, a check
     * added to a setter would not cover parsed data or direct field writes.
     */
    public void setPaymentProdId(String paymentProdId) {
        this.paymentProdId = paymentProdId;
    }
    public String getPaymentProdName() {
        return paymentProdName;
    }
    public void setPaymentProdName(String paymentProdName) {
        this.paymentProdName = paymentProdName;
    }
    /**
     * paymentProdCateId is a String here, while Service maps the same JSON key to an int, so
     * matching a product to a service by category needs a conversion on one side.
     */
    public String getPaymentProdCateId() {
        return paymentProdCateId;
    }
    public void setPaymentProdCateId(String paymentProdCateId) {
        this.paymentProdCateId = paymentProdCateId;
    }
    public String getPaymentProdImg() {
        return paymentProdImg;
    }
    public void setPaymentProdImg(String paymentProdImg) {
        this.paymentProdImg = paymentProdImg;
    }
    /**
     * The YN getters return the flag text exactly as received. The value is null when the key is
     * absent, and callers must compare the string themselves.
     */
    public String getMobileOnlyYN() {
        return mobileOnlyYN;
    }
    public void setMobileOnlyYN(String mobileOnlyYN) {
        this.mobileOnlyYN = mobileOnlyYN;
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
    public String getSupportStreamYN() {
        return supportStreamYN;
    }
    public void setSupportStreamYN(String supportStreamYN) {
        this.supportStreamYN = supportStreamYN;
    }
    /**
     * A response without a price key gives 0.0 here, the same as a real zero price, since the
     * field has no initializer.
     */
    public double getPrice() {
        return price;
    }
    public void setPrice(double price) {
        this.price = price;
    }
    public String getTariffCd() {
        return tariffCd;
    }
    public void setTariffCd(String tariffCd) {
        this.tariffCd = tariffCd;
    }
    /**
     * usePeriod, limitDown, limitStream and intro are ints. A missing key reads as 0, and a JSON
     * number outside the int range makes Gson parsing fail rather than wrap.
     */
    public int getUsePeriod() {
        return usePeriod;
    }
    public void setUsePeriod(int usePeriod) {
        this.usePeriod = usePeriod;
    }
    public int getLimitDown() {
        return limitDown;
    }
    public void setLimitDown(int limitDown) {
        this.limitDown = limitDown;
    }
    public int getLimitStream() {
        return limitStream;
    }
    public void setLimitStream(int limitStream) {
        this.limitStream = limitStream;
    }
    public int getIntro() {
        return intro;
    }
    public void setIntro(int intro) {
        this.intro = intro;
    }
}
