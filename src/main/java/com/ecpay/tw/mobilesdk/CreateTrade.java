/*
 * Holds the fields of one trade-creation request and renders them in three ways. getJSON renders
 * them as Gson JSON, getPostData as key=value entries for a POST, and writeToParcel as an Android
 * Parcel. The fields are filled by one of three constructors or by the setters, and all three
 * outputs read the same fields at call time. getPostData sends the platform fields only when they
 * are non-empty and leaves environment out, while the JSON and the parcel carry it.
 */
package com.ecpay.tw.mobilesdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CreateTrade implements Parcelable{
    private String merchantID;
    private String appCode;
    private String merchantTradeNo;
    private String merchantTradeDate;
    /**
     * Boxed, so it may be null; getPostData and writeToParcel then both emit the text "null".
     */
    private Integer totalAmount;
    private String tradeDesc;
    private String itemName;
    /**
     * Must be set before getPostData runs, since its toString is called there with no null check.
     */
    private PAYMENTTYPE choosePayment;
    private ENVIRONMENT environment;
    /**
     * Optional; stays null under the nine-argument constructor, and both optional fields are left
     * out of the post data when null or empty.
     */
    private String platformID;
    private String platformChargeFee;
    /**
     * Package-private no-argument form; all fields stay null until set.
     */
    CreateTrade()
    {

    }

    /**
     * Sets every field except platformID and platformChargeFee, which stay null and are then
     * omitted from getPostData.
     */
    public CreateTrade(String merchantID, String appCode, String merchantTradeNo, String merchantTradeDate, Integer totalAmount, String tradeDesc, String itemName, PAYMENTTYPE choosePayment, ENVIRONMENT environment) {
        this.merchantID = merchantID;
        this.appCode = appCode;
        this.merchantTradeNo = merchantTradeNo;
        this.merchantTradeDate = merchantTradeDate;
        this.totalAmount = totalAmount;
        this.tradeDesc = tradeDesc;
        this.itemName = itemName;
        this.choosePayment = choosePayment;
        this.environment = environment;
    }

    /**
     * platformID comes second here, before appCode, unlike the nine-argument form, so arguments
     * shifted by one still compile.
     */
    public CreateTrade(String merchantID, String platformID, String appCode, String merchantTradeNo, String merchantTradeDate, Integer totalAmount, String tradeDesc, String itemName, PAYMENTTYPE choosePayment, ENVIRONMENT environment) {
        // The shared fields come from the nine-argument form first, so platformChargeFee stays
        // null.
        this(merchantID, appCode, merchantTradeNo, merchantTradeDate, totalAmount, tradeDesc, itemName, choosePayment, environment);
        this.platformID = platformID;
    }

    /**
     * platformID and platformChargeFee come between merchantID and appCode.
     */
    public CreateTrade(String merchantID, String platformID, String platformChargeFee, String appCode, String merchantTradeNo, String merchantTradeDate, Integer totalAmount, String tradeDesc, String itemName, PAYMENTTYPE choosePayment, ENVIRONMENT environment) {
        // Delegates the same way, then sets both platform fields on top.
        this(merchantID, appCode, merchantTradeNo, merchantTradeDate, totalAmount, tradeDesc, itemName, choosePayment, environment);
        this.platformID = platformID;
        this.platformChargeFee = platformChargeFee;
    }

    public String getAppCode() {
        return appCode;
    }

    public PAYMENTTYPE getChoosePayment() {
        return choosePayment;
    }

    public ENVIRONMENT getEnvironment() {
        return environment;
    }

    public String getItemName() {
        return itemName;
    }

    public String getJSON()
    {
        // Gson writes the fields under their Java names, such as merchantID, not the capitalized
        // keys used by getPostData, and by default skips null fields and the static CREATOR.
        return (new Gson()).toJson(this);
    }

    public String getMerchantID() {
        return merchantID;
    }

    public String getMerchantTradeDate() {
        return merchantTradeDate;
    }

    public String getMerchantTradeNo() {
        return merchantTradeNo;
    }

    public String getPlatformChargeFee() {
        return platformChargeFee;
    }


    public String getPlatformID() {
        return platformID;
    }

    /**
     * 用來傳遞 CreateTrade Post API , 取得 key=value 參數清單
     */
    public Collection getPostData() {

        // A raw HashMap keeps no insertion order, so the returned entries come back in no fixed
        // order.
        Map postDatas = new HashMap();

        postDatas.put("MerchantID", merchantID);
        postDatas.put("AppCode", appCode);
        postDatas.put("MerchantTradeNo", merchantTradeNo);
        postDatas.put("MerchantTradeDate", merchantTradeDate);
        // The Integer is sent as decimal text: 150 becomes "150".
        postDatas.put("TotalAmount", String.valueOf(totalAmount));
        postDatas.put("TradeDesc", tradeDesc);
        postDatas.put("ItemName", itemName);
        postDatas.put("ChoosePayment", choosePayment.toString());
        // An empty string is treated like null, so "" adds no PlatformID key at all.
        if(platformID!= null&&platformID.length()>0){
            postDatas.put("PlatformID", platformID);
        }
        if(platformChargeFee!= null&&platformChargeFee.length()>0){
            // platformChargeFee is already a String and is non-null at this point, so valueOf
            // hands back the same text.
            postDatas.put("PlatformChargeFee", String.valueOf(platformChargeFee));
        }


        // The entries are Map.Entry objects with String keys and values, seven or up to nine of
        // them depending on the platform fields.
        return postDatas.entrySet();

    }

    public Integer getTotalAmount() {
        return totalAmount;
    }

    public String getTradeDesc() {
        return tradeDesc;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setChoosePayment(PAYMENTTYPE choosePayment) {
        this.choosePayment = choosePayment;
    }

    public void setEnvironment(ENVIRONMENT environment) {
        this.environment = environment;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setMerchantTradeDate(String merchantTradeDate) {
        this.merchantTradeDate = merchantTradeDate;
    }

    public void setMerchantTradeNo(String merchantTradeNo) {
        this.merchantTradeNo = merchantTradeNo;
    }

    public void setPlatformChargeFee(String platformChargeFee) {
        this.platformChargeFee = platformChargeFee;
    }

    public void setPlatformID(String platformID) {
        this.platformID = platformID;
    }

    public void setTotalAmount(Integer totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTradeDesc(String tradeDesc) {
        this.tradeDesc = tradeDesc;
    }


    /**
     * Implementation of the Parcelable interface
     */

    public static final Parcelable.Creator CREATOR = new CreateTradeCreator();

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors or other special objects.
        return 0;
    }

    /**
     * The read side must take these eleven strings in exactly this order, with platformID and
     * platformChargeFee right after merchantID, or every later field shifts. A null totalAmount is
     * written as the text "null", and a null payment or environment as an empty string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(merchantID);
        dest.writeString(platformID);
        dest.writeString(platformChargeFee);
        dest.writeString(appCode);
        dest.writeString(merchantTradeNo);
        dest.writeString(merchantTradeDate);
        dest.writeString(String.valueOf(totalAmount));
        dest.writeString(this.tradeDesc);
        dest.writeString(this.itemName);
        // Enums travel as their toString text, so the read side has to turn that text back into
        // the enum and must handle the empty string written for null.
        dest.writeString(choosePayment == null ? "" : choosePayment.toString());
        dest.writeString(environment == null ? "" : environment.toString());
    }
}
