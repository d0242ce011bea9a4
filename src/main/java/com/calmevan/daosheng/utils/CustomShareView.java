/*
 * A bottom popup offering four share targets and a close label. Each target posts a share through
 * the injected social service and closes the popup at once; the outcome arrives later as toasts on
 * the stored context.
 */
package com.calmevan.daosheng.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevan.daosheng.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

@SuppressLint({ "NewApi", "ViewConstructor" })
public class CustomShareView extends PopupWindow {
	private Context context;
	private int position;
	private int mScreenWidth;
	private int mScreenHeight;
	ImageView iv_1;
	ImageView iv_2;
	ImageView iv_3;
	ImageView iv_4;
	TextView tv_out;
	UMSocialService Controller;

	// The position argument is only logged by show.
	public CustomShareView(Context context, int position,UMSocialService Controller) {
		this.position=position;
		this.context = context;
		this.Controller = Controller;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);

		// An empty background drawable lets the outside-touch dismissal and back-key dismissal
		// enabled above work on platform versions that require a background.
		setBackgroundDrawable(new BitmapDrawable());

		setContentView(LayoutInflater.from(context).inflate(R.layout.customshareview, null));
		initUI();
	}

	private void initUI() {
		iv_1 = (ImageView) getContentView().findViewById(R.id.imageView1);
		iv_2 = (ImageView) getContentView().findViewById(R.id.imageView2);
		iv_3 = (ImageView) getContentView().findViewById(R.id.imageView3);
		iv_4 = (ImageView) getContentView().findViewById(R.id.imageView4);
		tv_out = (TextView) getContentView().findViewById(R.id.textView_eventdetailcontent);
		// All five views share one listener, which branches on the view id.
		iv_1.setOnClickListener(onClickListener);
		iv_2.setOnClickListener(onClickListener);
		iv_3.setOnClickListener(onClickListener);
		iv_4.setOnClickListener(onClickListener);
		tv_out.setOnClickListener(onClickListener);
	}

	public void show(View view) {
		Log.i("TAG", "position=" + position);
			
			showAtLocation(view, Gravity.BOTTOM, 0, 0);

	}

	// Each icon starts its share and dismisses at once without waiting for the result. The toasts
	// still appear afterwards because they use the stored context, not the popup.
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageView1:
				isShareSuccess(SHARE_MEDIA.WEIXIN);
				dismiss();

				break;
			case R.id.imageView2:
				isShareSuccess(SHARE_MEDIA.WEIXIN_CIRCLE);
				dismiss();
				break;
			case R.id.imageView3:
				isShareSuccess(SHARE_MEDIA.QQ);
				dismiss();
				
				break;
			case R.id.imageView4:
				isShareSuccess(SHARE_MEDIA.SINA);
				dismiss();
				break;
			// The close label only dismisses the popup.
			case R.id.textView_eventdetailcontent:
				dismiss();
				break;
			}
		}
	};
	
    /**
     * 判断是否分享成功
     */
    private void isShareSuccess(SHARE_MEDIA share_media) {
        // The share runs asynchronously. onStart toasts when it begins, and onComplete toasts
        // success for code 200 or failure with the code otherwise.
        Controller.postShare(context ,share_media, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                Toast.makeText(context, "\u5f00\u59cb\u5206\u4eab.", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
                if (eCode == 200) {
                    Toast.makeText(context, "\u5206\u4eab\u6210\u529f.", Toast.LENGTH_SHORT).show();
                } else {
                    String eMsg = "";
                    // Code -101 adds an explanatory message; any other failure shows only the
                    // bracketed code.
                    if (eCode == -101) {
                        eMsg = "\u6ca1\u6709\u6388\u6743";
                    }
                    Toast.makeText(context, "\u5206\u4eab\u5931\u8d25[" + eCode + "] " + 
                                    eMsg,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
