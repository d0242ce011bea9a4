/*
 * Shows a mall web page in a WebView once the server returns a link for the current member.
 * initView builds and configures the WebView. initData then calls switchLoginOrNot, which sends a
 * request only when the application login code is 2, posting the project code and member code
 * through MallRequest. The callback loads the returned link into that same WebView.
 */
package com.calmevan.daosheng.fragment;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import caesar.feng.framework.net.NetworkService;

import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.net.MallRequest;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class MallPagerFragment extends BaseFragment {
	WebView webView;
	WebSettings setting;
	String url;
	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_mallpager, null);
		webView = (WebView) view.findViewById(R.id.webView_mall);
		setting = webView.getSettings();
		// Turns on JavaScript and zoom; SINGLE_COLUMN layout plus overview mode lay the page out
		// to fit the WebView width.
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setting.setLoadWithOverviewMode(true);
		// Loading the URL here and returning true keeps every link tapped inside the page in this
		// WebView rather than passing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		return view;
	}

	@Override
	public void initData() {
		switchLoginOrNot();
	}

	public void switchLoginOrNot() {
		// Any login code other than 2 sends no request, so the WebView is left without a page.
		switch (MyApplication.getLOGINCODE()) {
		case 2:
			getRequest();
			break;
		}
	}

	private void getRequest() {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Code", "daosheng"));
		params.add(new BasicNameValuePair("MemberCode", MyApplication
				.getMemberCode()));
		request = new MallRequest(new RequestCallBack() {

			@Override
			public void callBack(int status, List<Map<String, String>> mList) {
				Log.i("TAG", "status===========" + status);
				if (status == Constant.SUCCESS_CODE) {
					// webView is null until the mall page has been shown; initData loads it then.
					if (webView != null && "1".equals(mList.get(0).get("errcode"))) {
						webView.loadUrl("http://" + mList.get(0).get("link"));
					}
				}
			}
		}, params);
		NetworkService.sendRequest(request, context);
	}
}
