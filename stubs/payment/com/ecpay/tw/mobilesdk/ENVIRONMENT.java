// Stand-in for the payment SDK (com.ecpay.tw.mobilesdk), written for this project: the payment
// service a trade goes to.
package com.ecpay.tw.mobilesdk;

public enum ENVIRONMENT {
    TEST, PRODUCTION
}
