/*
 * Stands in for page content: it shows a loading spinner, a load-error message, an empty-data
 * message, or hides itself. Both constructors go through init, which inflates one child layout and
 * keeps its image, text and spinner views. setErrorType switches among the four state constants
 * and records the current one for getErrorState. The message and image setters can override the
 * text and picture until the next setErrorType call resets them.
 */
package com.lorlevo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlevo.app.util.TDevice;
import com.thevoicelover.app.R;

/**
 * loading&error&no网络提示控件
 *
 */
public class LoadingStateLayout extends LinearLayout{
	private Context context;
	
	public static final int NETWORK_ERROR = 1;// 网络错误
	/**
	 * Same value as NETWORK_ERROR, so either name selects the error case.
	 */
	public static final int STATE_NOT_INTERNET = NETWORK_ERROR;
	public static final int NETWORK_LOADING = 2;// 网络加载
	public static final int NODATA = 3;// 没有数据

	public static final int HIDE_LAYOUT = 4;// 隐藏当前布局
	
	public ImageView img_error;
	
	private TextView tv_error;
	private View progressBar;
	/**
	 * Starts as HIDE_LAYOUT and changes only through setErrorType.
	 */
	private int mErrorState = HIDE_LAYOUT;

	public LoadingStateLayout(Context context) {
		super(context);
		this.context = context;
		init();
		
	}
	
	public LoadingStateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();

	}
	
	private void init(){
		// Inflated without a parent and then added as this layout's only child.
		View view = View.inflate(context, R.layout.layout_loading_state,  null);
		img_error = (ImageView) view.findViewById(R.id.img_error);
		tv_error = (TextView) view.findViewById(R.id.tv_error);
		progressBar = view.findViewById(R.id.progressBar);
		addView(view);
	}
	
	/**
	 * 设置提示文字
	 * @param msg
	 */
	public void setErrorMessage(String msg){
		tv_error.setText(msg);
	}
	
	/**
	 * 设置提示文字
	 * @param errorMsgId
	 */
	public void setErrorMessage(int errorMsgId){
		tv_error.setText(errorMsgId);
	}
	
	/**
	 * 设置提示图片
	 * @param ressourceId
	 */
	public void setErrorImag(int ressourceId){
		img_error.setImageResource(ressourceId);
	}
	
	public int getErrorState(){
		return mErrorState;
	}
	
	/**
	 * 设置加载状态
	 * 
	 * @param errorState
	 */
	public void setErrorType(int errorState) {

		// Resets to visible, with the image shown and the spinner hidden, so each case below
		// changes only what differs.
		this.setVisibility(View.VISIBLE);
		img_error.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

		// An unknown value leaves the view visible with its previous text and image, and
		// mErrorState unchanged.
		switch (errorState) {
			case NETWORK_LOADING:
				mErrorState = NETWORK_LOADING;
				// 网络加载
				progressBar.setVisibility(View.VISIBLE);
				img_error.setVisibility(View.GONE);
				tv_error.setText(R.string.error_view_loading);
				break;
			
			case NETWORK_ERROR:
				mErrorState = NETWORK_ERROR;
				// The message and image depend on whether TDevice reports internet access at the
				// moment of this call.
				if (TDevice.hasInternet()) {
					tv_error.setText(R.string.error_view_load_error_click_to_refresh);
					img_error.setImageResource(R.drawable.pagefailed_bg);
				} else {
					tv_error.setText(R.string.error_view_network_error_click_to_refresh);
					img_error.setImageResource(R.drawable.page_icon_network);
				}
				break;
			
			case NODATA:
				mErrorState = NODATA;
				
				img_error.setImageResource(R.drawable.page_icon_empty);
				tv_error.setText(R.string.error_view_no_data);

				break;
			case HIDE_LAYOUT:
				mErrorState = HIDE_LAYOUT;
				// Hides the whole layout, with the child views left in the reset state from above.
				this.setVisibility(View.GONE);
				break;
		}

	}
}
