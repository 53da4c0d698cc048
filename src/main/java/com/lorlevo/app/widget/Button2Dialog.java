/*
 * Shows a two-button dialog with a type-driven icon and title, a message and labels for the left
 * and right buttons. The constructors only store texts and the type, and onCreate fills the
 * inflated layout with them. Each button calls its own OnDialogClickListener callback, onLeftClick
 * or onRightClick, and then the dialog closes.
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

public class Button2Dialog extends Dialog implements View.OnClickListener {
	
	private String btnLeft;
	private String btnRight;
	private String dialogMsg;

	private OnDialogClickListener listener;
	
	/**
	 * Kept as a field rather than a local, but it stays null until onCreate has run.
	 */
	Button btn_left;
	
	public static final int TYPE_REMIND=1;//提醒
	public static final int TYPE_ANNOUNCEMENT=2;//官方公告
	
	/**
	 * Stays 0 with the context-only constructor, so onCreate keeps the layout's default icon and
	 * title.
	 */
	int type;
	
	public Button2Dialog(Context context) {
		super(context, R.style.MyDialog);
	}

	public Button2Dialog(Context context, String btnLeft, String btnRight, String dialogMsg){
		// Without an explicit type the dialog uses TYPE_REMIND.
		this(context, btnLeft, btnRight, dialogMsg, TYPE_REMIND);
	}
	
	public Button2Dialog(Context context, String btnLeft, String btnRight, String dialogMsg, int type) {
		super(context, R.style.MyDialog);
		this.btnLeft = btnLeft;
		this.btnRight = btnRight;
		this.dialogMsg = dialogMsg;
		this.type=type;
	}

	public Button2Dialog(Context context, int btnLeftid, int btnRightId,int dialogMsgId){
		this(context, btnLeftid, btnRightId, dialogMsgId, TYPE_REMIND);
	}
	public Button2Dialog(Context context, int btnLeftid, int btnRightId,int dialogMsgId, int type) {
		super(context, R.style.MyDialog);
		// All three ids are turned into strings at construction time with the given context.
		this.btnLeft = context.getResources().getString(btnLeftid);
		this.btnRight = context.getResources().getString(btnRightId);
		this.dialogMsg = context.getResources().getString(dialogMsgId);
		this.type=type;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_button2);
		
		ImageView img_logo=(ImageView)findViewById(R.id.img_logo);
		TextView tv_dialogTitle=(TextView)findViewById(R.id.tv_dialogTitle);
		
		// Compares against Button1Dialog's constants, which have the same values (1 and 2) as this
		// class's own, so each type picks the matching branch.
		if(type==Button1Dialog.TYPE_REMIND){
			img_logo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.logo_remind));
			tv_dialogTitle.setText(getContext().getResources().getString(R.string.dialog_perfectinfo_title));
		}else if(type==Button1Dialog.TYPE_ANNOUNCEMENT){
			img_logo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.logo_announcement));
			tv_dialogTitle.setText(getContext().getResources().getString(R.string.dialog_announcement_title));
			// An announcement blocks the back key and outside touches, so it can only be closed
			// with a button.
			setCancelable(false);
			setCanceledOnTouchOutside(false);
		}
		
		
		TextView tv_dialogMsg = (TextView) findViewById(R.id.tv_dialogMsg);
				
		btn_left = (Button) findViewById(R.id.btn_left);
		Button btn_right = (Button) findViewById(R.id.btn_right);

		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);

		// A null label or message leaves the text defined in the layout.
		if(btnLeft!=null){
			btn_left.setText(btnLeft);
		}
		if(btnRight!=null){
			btn_right.setText(btnRight);
		}
		if(dialogMsg!=null){
			tv_dialogMsg.setText(dialogMsg);
		}
			
	
	}

	@Override
	public void onClick(View v) {
		// The id chooses which callback runs. Either button then falls through to dismiss, even if
		// no listener is set.
		switch(v.getId()){
		case R.id.btn_left:
			if (listener != null) {
				listener.onLeftClick(this);
			}
			break;
		case R.id.btn_right:
			if (listener != null) {
				listener.onRightClick(this);
			}
			break;
		}
		dismiss();
	}

	public void setOnDialogClickListener(OnDialogClickListener listener) {
		this.listener = listener;
	}


}
