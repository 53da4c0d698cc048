// Stand-in for the payment SDK (com.ecpay.tw.mobilesdk), written for this project: the payment
// method of a trade, sent by name as ChoosePayment.
package com.ecpay.tw.mobilesdk;

public enum PAYMENTTYPE {
    ALL, CREDIT, ATM
}
