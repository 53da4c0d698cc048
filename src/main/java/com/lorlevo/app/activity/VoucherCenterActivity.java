package com.lorlevo.app.activity;

/**
 * 充值中心: the recharge entry of the drawer and of the gift dialog. It is the programme list of
 * TopUpActivity, which with no "type" extra shows the chat cards.
 */
public class VoucherCenterActivity extends TopUpActivity {
}
