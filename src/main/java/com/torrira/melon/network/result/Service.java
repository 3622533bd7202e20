/*
 * Holds one service record as read from JSON: Gson maps each @SerializedName key onto its field by
 * reflection, skipping the constructor and setters. Dates stay as unparsed strings, Y/N flags stay
 * as strings, and ids, counts and grace periods are ints, so any comparison or date math is left
 * to callers. The public fields and the accessor pairs share the same storage, and no method
 * validates or derives a value, so a key missing from the response leaves null or 0.
 */
package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

public class Service {
    // 사용자상품코드
    @SerializedName("userPaymentProdId")
    public int userPaymentProdId;
    // 상품코드
    @SerializedName("paymentProdId")
    public String paymentProdId;
    // 상품이름
    @SerializedName("paymentProdName")
    public String paymentProdName;
    // 프로덕(상품)이미지
    @SerializedName("paymentProdImg")
    public String paymentProdImg;
    // 이용 시작일
    @SerializedName("useStartDate")
    public String useStartDate;
    // 이용 종료일
    @SerializedName("useEndDate")
    public String useEndDate;
    // 만료 이용유지 여부
    @SerializedName("autoRetentionYN")
    public String autoRetentionYN;
    // 만료 예약요금제 날짜
    @SerializedName("postReserveDate")
    public String postReserveDate;
    // 만료 예약요금제 코드
    @SerializedName("reservedPaymentProdId")
    public String reservedPaymentProdId;
    // 만료 예약요금제 명
    @SerializedName("reservedPaymentProdName")
    public String reservedPaymentProdName;
    // 결제 방법 ID
    @SerializedName("paymentWayId")
    public int paymentWayId;
    // 결제(방법) 명
    @SerializedName("paymentWayName")
    public String paymentWayName;
    // 회원 ID
    @SerializedName("payUserId")
    public int payUserId;
    // 회원 닉네임
    @SerializedName("payUserNickname")
    public String payUserNickname;
    // 상품 카테고리ID
    @SerializedName("paymentProdCateId")
    public int paymentProdCateId;
    // 상품 카테고리명
    @SerializedName("paymentProdCateName")
    public String paymentProdCateName;
    // 청구일
    @SerializedName("chargeDate")
    public String chargeDate;
    // 멤버십 상품 연동 구분
    @SerializedName("ownershipType")
    public int ownershipType;
    // 스트리밍 제한 건수
    @SerializedName("limitStreamCnt")
    public int limitStreamCnt;
    // 스트리밍 제한
    @SerializedName("limitStream")
    public int limitStream;
    // 다운로드 제한 건수
    @SerializedName("limitDownCnt")
    public int limitDownCnt;
    // 다운로드 제한
    @SerializedName("limitDown")
    public int limitDown;
    // 스트리밍 지원
    @SerializedName("supportStreamYN")
    public String supportStreamYN;
    // DRM 지원
    @SerializedName("supportDrmYN")
    public String supportDrmYN;
    // non-DRM 지원
    @SerializedName("supportNonDrmYN")
    public String supportNonDrmYN;
    // 모바일 전용
    @SerializedName("mobileOnlyYN")
    public String mobileOnlyYN;
    // 결제 상태 코드
    @SerializedName("ppStatusCd")
    public String ppStatusCd;
    // 예약 가능 여부, Y/N
    @SerializedName("allowedReservationYN")
    public String allowedReservationYN;
    // 예약 해지 가능 여부, Y/N
    @SerializedName("allowedWithdrawalReservationYN")
    public String allowedWithdrawalReservationYN;
    // 해지 예약 취소 가능 여부, Y/N
    @SerializedName("allowedWithdrawalCancelYN")
    public String allowedWithdrawalCancelYN;
    // 스트리밍 권한 유예기간
    @SerializedName("gracePeriodStream")
    public int gracePeriodStream;
    // 다운로드 권한 유예기간
    @SerializedName("gracePeriodDown")
    public int gracePeriodDown;
    // 재생 권한 유예기간
    @SerializedName("gracePeriodPlay")
    public int gracePeriodPlay;
    /**
     * Takes all 33 values positionally, in the same order as the fields. With this many same-typed
     * parameters, such as the four adjacent Y/N strings or the int limit pairs, a swapped argument
     * still compiles. Keep the call sites in step with this list when a field is added or moved.
     */
    public Service(int userPaymentProdId, String paymentProdId, String paymentProdName, String paymentProdImg, String useStartDate, String useEndDate, String autoRetentionYN, String postReserveDate, String reservedPaymentProdId, String reservedPaymentProdName, int paymentWayId, String paymentWayName, int payUserId, String payUserNickname, int paymentProdCateId, String paymentProdCateName, String chargeDate, int ownershipType, int limitStreamCnt, int limitStream, int limitDownCnt, int limitDown, String supportStreamYN, String supportDrmYN, String supportNonDrmYN, String mobileOnlyYN, String ppStatusCd, String allowedReservationYN, String allowedWithdrawalReservationYN, String allowedWithdrawalCancelYN, int gracePeriodStream, int gracePeriodDown, int gracePeriodPlay) {
        this.userPaymentProdId = userPaymentProdId;
        this.paymentProdId = paymentProdId;
        this.paymentProdName = paymentProdName;
        this.paymentProdImg = paymentProdImg;
        this.useStartDate = useStartDate;
        this.useEndDate = useEndDate;
        this.autoRetentionYN = autoRetentionYN;
        this.postReserveDate = postReserveDate;
        this.reservedPaymentProdId = reservedPaymentProdId;
        this.reservedPaymentProdName = reservedPaymentProdName;
        this.paymentWayId = paymentWayId;
        this.paymentWayName = paymentWayName;
        this.payUserId = payUserId;
        this.payUserNickname = payUserNickname;
        this.paymentProdCateId = paymentProdCateId;
        this.paymentProdCateName = paymentProdCateName;
        this.chargeDate = chargeDate;
        this.ownershipType = ownershipType;
        this.limitStreamCnt = limitStreamCnt;
        this.limitStream = limitStream;
        this.limitDownCnt = limitDownCnt;
        this.limitDown = limitDown;
        this.supportStreamYN = supportStreamYN;
        this.supportDrmYN = supportDrmYN;
        this.supportNonDrmYN = supportNonDrmYN;
        this.mobileOnlyYN = mobileOnlyYN;
        this.ppStatusCd = ppStatusCd;
        this.allowedReservationYN = allowedReservationYN;
        this.allowedWithdrawalReservationYN = allowedWithdrawalReservationYN;
        this.allowedWithdrawalCancelYN = allowedWithdrawalCancelYN;
        this.gracePeriodStream = gracePeriodStream;
        this.gracePeriodDown = gracePeriodDown;
        this.gracePeriodPlay = gracePeriodPlay;
    }
    /**
     * userPaymentProdId is an int while paymentProdId is a String, so the two cannot be compared
     * directly. Gson turns a quoted numeric value into an int, but it fails on non-numeric text or
     * on a number beyond the int range.
     */
    public int getUserPaymentProdId() {
        return userPaymentProdId;
    }
    public void setUserPaymentProdId(int userPaymentProdId) {
        this.userPaymentProdId = userPaymentProdId;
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
    public String getPaymentProdImg() {
        return paymentProdImg;
    }
    public void setPaymentProdImg(String paymentProdImg) {
        this.paymentProdImg = paymentProdImg;
    }
    /**
     * useStartDate and useEndDate are kept exactly as sent. Nothing here parses them, so ordering
     * or expiry checks depend on the caller knowing the format.
     */
    public String getUseStartDate() {
        return useStartDate;
    }
    public void setUseStartDate(String useStartDate) {
        this.useStartDate = useStartDate;
    }
    public String getUseEndDate() {
        return useEndDate;
    }
    public void setUseEndDate(String useEndDate) {
        this.useEndDate = useEndDate;
    }
    /**
     * Returns the flag text unchanged. It is null, not "N", when the key is absent from the
     * response.
     */
    public String getAutoRetentionYN() {
        return autoRetentionYN;
    }
    public void setAutoRetentionYN(String autoRetentionYN) {
        this.autoRetentionYN = autoRetentionYN;
    }
    /**
     * postReserveDate, reservedPaymentProdId and reservedPaymentProdName are filled independently.
     * Nothing here keeps them consistent, so callers should check each one for null on its own.
     */
    public String getPostReserveDate() {
        return postReserveDate;
    }
    public void setPostReserveDate(String postReserveDate) {
        this.postReserveDate = postReserveDate;
    }
    public String getReservedPaymentProdId() {
        return reservedPaymentProdId;
    }
    public void setReservedPaymentProdId(String reservedPaymentProdId) {
        this.reservedPaymentProdId = reservedPaymentProdId;
    }
    public String getReservedPaymentProdName() {
        return reservedPaymentProdName;
    }
    public void setReservedPaymentProdName(String reservedPaymentProdName) {
        this.reservedPaymentProdName = reservedPaymentProdName;
    }
    /**
     * paymentWayId is an int paired with the text in paymentWayName. A missing id reads as 0,
     * which cannot be told apart from a real id of 0.
     */
    public int getPaymentWayId() {
        return paymentWayId;
    }
    public void setPaymentWayId(int paymentWayId) {
        this.paymentWayId = paymentWayId;
    }
    public String getPaymentWayName() {
        return paymentWayName;
    }
    public void setPaymentWayName(String paymentWayName) {
        this.paymentWayName = paymentWayName;
    }
    public int getPayUserId() {
        return payUserId;
    }
    public void setPayUserId(int payUserId) {
        this.payUserId = payUserId;
    }
    public String getPayUserNickname() {
        return payUserNickname;
    }
    public void setPayUserNickname(String payUserNickname) {
        this.payUserNickname = payUserNickname;
    }
    /**
     * paymentProdCateId is an int here but a String in ProductPurchase for the same JSON key.
     * Matching a service to a product by category therefore needs Integer.parseInt or
     * String.valueOf on one side.
     */
    public int getPaymentProdCateId() {
        return paymentProdCateId;
    }
    public void setPaymentProdCateId(int paymentProdCateId) {
        this.paymentProdCateId = paymentProdCateId;
    }
    public String getPaymentProdCateName() {
        return paymentProdCateName;
    }
    public void setPaymentProdCateName(String paymentProdCateName) {
        this.paymentProdCateName = paymentProdCateName;
    }
    /**
     * chargeDate, like the use dates, is an unparsed String.
     */
    public String getChargeDate() {
        return chargeDate;
    }
    public void setChargeDate(String chargeDate) {
        this.chargeDate = chargeDate;
    }
    /**
     * ownershipType is a bare int code. No constants or checks here define its values, and a
     * missing key reads as 0.
     */
    public int getOwnershipType() {
        return ownershipType;
    }
    public void setOwnershipType(int ownershipType) {
        this.ownershipType = ownershipType;
    }
    /**
     * Limits come in pairs: limitStreamCnt with limitStream, and limitDownCnt with limitDown. Each
     * is a separate int filled from its own key, and no method here relates a count to its limit
     * or subtracts one from the other.
     */
    public int getLimitStreamCnt() {
        return limitStreamCnt;
    }
    public void setLimitStreamCnt(int limitStreamCnt) {
        this.limitStreamCnt = limitStreamCnt;
    }
    public int getLimitStream() {
        return limitStream;
    }
    public void setLimitStream(int limitStream) {
        this.limitStream = limitStream;
    }
    public int getLimitDownCnt() {
        return limitDownCnt;
    }
    public void setLimitDownCnt(int limitDownCnt) {
        this.limitDownCnt = limitDownCnt;
    }
    public int getLimitDown() {
        return limitDown;
    }
    public void setLimitDown(int limitDown) {
        this.limitDown = limitDown;
    }
    /**
     * The support and mobile flags are Strings that the field comments describe as Y or N. Nothing
     * maps them to booleans, so an absent key gives null rather than N.
     */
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
    /**
     * ppStatusCd is a string code passed through as received, with no set of allowed values
     * enforced here.
     */
    public String getPpStatusCd() {
        return ppStatusCd;
    }
    public void setPpStatusCd(String ppStatusCd) {
        this.ppStatusCd = ppStatusCd;
    }
    /**
     * The three allowed* flags are read independently, and nothing here stops more than one from
     * being Y at once. Any rule between them lives in calling code.
     */
    public String getAllowedReservationYN() {
        return allowedReservationYN;
    }
    public void setAllowedReservationYN(String allowedReservationYN) {
        this.allowedReservationYN = allowedReservationYN;
    }
    public String getAllowedWithdrawalReservationYN() {
        return allowedWithdrawalReservationYN;
    }
    public void setAllowedWithdrawalReservationYN(String allowedWithdrawalReservationYN) {
        this.allowedWithdrawalReservationYN = allowedWithdrawalReservationYN;
    }
    public String getAllowedWithdrawalCancelYN() {
        return allowedWithdrawalCancelYN;
    }
    public void setAllowedWithdrawalCancelYN(String allowedWithdrawalCancelYN) {
        this.allowedWithdrawalCancelYN = allowedWithdrawalCancelYN;
    }
    /**
     * The three grace periods are ints with no unit recorded in this class. A missing key reads as
     * 0, the same value as an explicit 0.
     */
    public int getGracePeriodStream() {
        return gracePeriodStream;
    }
    public void setGracePeriodStream(int gracePeriodStream) {
        this.gracePeriodStream = gracePeriodStream;
    }
    public int getGracePeriodDown() {
        return gracePeriodDown;
    }
    public void setGracePeriodDown(int gracePeriodDown) {
        this.gracePeriodDown = gracePeriodDown;
    }
    public int getGracePeriodPlay() {
        return gracePeriodPlay;
    }
    /**
     * Like every setter here, it only assigns. Since the fields are public and Gson writes them
     * directly, a check placed in a setter would not cover parsed data.
     */
    public void setGracePeriodPlay(int gracePeriodPlay) {
        this.gracePeriodPlay = gracePeriodPlay;
    }
}
