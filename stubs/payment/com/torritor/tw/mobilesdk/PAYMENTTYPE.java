// Stand-in for the payment SDK (com.torritor.tw.mobilesdk), written for this project: the payment
// method of a trade, sent by name as ChoosePayment.
package com.torritor.tw.mobilesdk;

public enum PAYMENTTYPE {
    ALL, CREDIT, ATM
}
