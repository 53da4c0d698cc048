// Stand-in for the payment SDK (com.ecpay.tw.mobilesdk), written for this project: rebuilds a
// CreateTrade from a Parcel, reading the eleven strings in the order CreateTrade.writeToParcel
// writes them ("null" amount and empty payment or environment come back as null).
package com.ecpay.tw.mobilesdk;

import android.os.Parcel;
import android.os.Parcelable;

public class CreateTradeCreator implements Parcelable.Creator<CreateTrade> {

    @Override
    public CreateTrade createFromParcel(Parcel source) {
        CreateTrade trade = new CreateTrade();
        trade.setMerchantID(source.readString());
        trade.setPlatformID(source.readString());
        trade.setPlatformChargeFee(source.readString());
        trade.setAppCode(source.readString());
        trade.setMerchantTradeNo(source.readString());
        trade.setMerchantTradeDate(source.readString());
        String totalAmount = source.readString();
        trade.setTotalAmount("null".equals(totalAmount) ? null : Integer.valueOf(totalAmount));
        trade.setTradeDesc(source.readString());
        trade.setItemName(source.readString());
        String choosePayment = source.readString();
        trade.setChoosePayment(choosePayment.length() == 0 ? null : PAYMENTTYPE.valueOf(choosePayment));
        String environment = source.readString();
        trade.setEnvironment(environment.length() == 0 ? null : ENVIRONMENT.valueOf(environment));
        return trade;
    }

    @Override
    public CreateTrade[] newArray(int size) {
        return new CreateTrade[size];
    }
}
