// Stand-in for the payment SDK (com.torritor.tw.mobilesdk), written for this project: the payment
// service a trade goes to.
package com.torritor.tw.mobilesdk;

public enum ENVIRONMENT {
    TEST, PRODUCTION
}
