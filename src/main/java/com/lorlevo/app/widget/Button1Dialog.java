/*
 * Shows a one-button dialog. Its icon and title come from a type code, and its message and button
 * label come from strings or resource ids given at construction. The constructors only store these
 * values, and onCreate puts them into the inflated layout. A press reports to the
 * OnDialogClickListener and then closes the dialog.
 */
package com.lorlevo.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.thevoicelover.app.R;

/**
 * 只有一个确定按钮的dialog
 *
 */
public class Button1Dialog extends Dialog implements View.OnClickListener {
	
	private String btnOK;
	/**
	 * When null, onCreate leaves the layout's own message text in place.
	 */
	private String dialogMsg;

	private OnDialogClickListener listener;
	
	public static final int TYPE_REMIND=1;//提醒
	public static final int TYPE_ANNOUNCEMENT=2;//官方公告
	
	/**
	 * Chooses the icon and title in onCreate. Values other than TYPE_REMIND and TYPE_ANNOUNCEMENT
	 * keep the layout defaults, and the context-only constructor leaves it at 0, so neither branch
	 * runs.
	 */
	int type;
	
	public Button1Dialog(Context context) {
		super(context, R.style.MyDialog);
	}

	public Button1Dialog(Context context, String btnOK, String dialogMsg){	
		// Without an explicit type the dialog uses TYPE_REMIND.
		this(context, btnOK, dialogMsg, TYPE_REMIND);
	}
	
	public Button1Dialog(Context context, String btnOK, String dialogMsg, int type) {
		super(context, R.style.MyDialog);
		this.btnOK = btnOK;
		this.dialogMsg = dialogMsg;
		this.type=type;
	}

	public Button1Dialog(Context context, int btnOKid, int dialogMsgId){
		this(context, btnOKid, dialogMsgId, TYPE_REMIND);
	}
	
	public Button1Dialog(Context context, int btnOKid, int dialogMsgId, int type) {
		super(context, R.style.MyDialog);
		// Both ids are resolved right away with the given context, so the dialog holds plain
		// strings from then on.
		this.btnOK = context.getResources().getString(btnOKid);
		this.dialogMsg = context.getResources().getString(dialogMsgId);
		this.type=type;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_button1);
		ImageView img_logo=(ImageView)findViewById(R.id.img_logo);
		TextView tv_dialogTitle=(TextView)findViewById(R.id.tv_dialogTitle);
		
		if(type==Button1Dialog.TYPE_REMIND){
			img_logo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.logo_remind));
			tv_dialogTitle.setText(getContext().getResources().getString(R.string.dialog_perfectinfo_title));
		}else if(type==Button1Dialog.TYPE_ANNOUNCEMENT){
			img_logo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.logo_announcement));
			tv_dialogTitle.setText(getContext().getResources().getString(R.string.dialog_announcement_title));
			// An announcement can't be closed with back or by touching outside, so only the button
			// closes it.
			setCancelable(false);
			setCanceledOnTouchOutside(false);
		}
		
		TextView tv_dialogMsg = (TextView) findViewById(R.id.tv_dialogMsg);
				
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		if(btn_ok!=null){
			btn_ok.setText(btnOK);
		}
		
		if(dialogMsg!=null){
			tv_dialogMsg.setText(dialogMsg);
		}
		
	
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_ok:
			// With no listener set, the press only closes the dialog.
			if (listener != null) {
				listener.onClick(this);
			}
			break;
		}
		// Runs after the listener, so the listener gets the dialog while it is still showing.
		dismiss();
	}

	/**
	 * Can be set any time before the press; passing null turns notification off.
	 */
	public void setOnDialogClickListener(OnDialogClickListener listener) {
		this.listener = listener;
	}


}
