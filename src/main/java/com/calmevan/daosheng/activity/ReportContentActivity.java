/*
 * Shows a health report as two swipeable web pages selected either by swiping or by a two-button
 * radio group. The same item layout is inflated twice, and in each copy the picture area is hidden
 * and the web view is shown and loaded with a report page. Both pages come from a fixed list held
 * for the whole activity and are served by an inline PagerAdapter. Two listeners keep the pager
 * position, the checked radio button and the underline views in step.
 */
package com.calmevan.daosheng.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;

import com.calmevan.daosheng.R;

import java.util.ArrayList;
import java.util.List;

//体检报告
public class ReportContentActivity extends BaseActivity {

    RadioGroup radiogroup_report;
    ViewPager viewPager_report;
    View line1,line2;
    /**
     * Holds exactly the two inflated pages; the adapter's count and positions come from this list,
     * so page 0 is the first report and page 1 the second.
     */
    List<View> list = new ArrayList<View>();
    PagerAdapter adapter;
    View picView1,picView2;
    WebView webView1,webView2;
    String Id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportcontent);
        init();
    }

    private void init() {
        initTopView();
        tv_top_center.setText("体检报告");
        setTopLeftImageView(R.drawable.back_left_01);
        setOutView();
        setListAndAdapter(getLayoutInflater());
        setPagerChangeListener();
    }

    private void setOutView() {
        radiogroup_report = (RadioGroup) findViewById(R.id.radiogroup_report);
        line1 = findViewById(R.id.view_line1);
        line2 = findViewById(R.id.view_line2);
        viewPager_report = (ViewPager) findViewById(R.id.viewpager_reportpager);
    }

    private void setListAndAdapter(LayoutInflater inflater) {
        View view_in1 = inflater.inflate(R.layout.item_report,null);
        picView1 = view_in1.findViewById(R.id.relativeLayout_pic);
        webView1 = (WebView) view_in1.findViewById(R.id.webView_report);
        View view_in2 = inflater.inflate(R.layout.item_report,null);
        picView2 = view_in2.findViewById(R.id.relativeLayout_pic);
        webView2 = (WebView) view_in2.findViewById(R.id.webView_report);
        list.add(view_in1);list.add(view_in2);

        // The same two views are reused: instantiateItem attaches the stored view and returns it
        // as the page key, and destroyItem only detaches it, so WebView state survives swiping
        // away.
        adapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Identity works because instantiateItem returns the view itself as the key.
                return arg0 == arg1;
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(list.get(position));
            }
            @Override
            public int getCount() {
                return list.size();
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(list.get(position));

                return list.get(position);
            }
        };

        viewPager_report.setAdapter(adapter);

        WebSettings setting1 = webView1.getSettings();
        setting1.setJavaScriptEnabled(true);// 设置支持js
        setting1.setSupportZoom(true);// 设置支持页面放大缩小
        setting1.setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置页面适应屏幕大小显示
        setting1.setLoadWithOverviewMode(true);// 同上
        // Both web views get the same settings and client, so links open inside the pager page.
        webView1.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器,并且可以处理各种通知、请求事件
                view.loadUrl(url);
                // Returning true after loading the URL in the same view stops the system from
                // handing the link to another app.
                return true;
            }
        });
        WebSettings setting2 = webView2.getSettings();
        setting2.setJavaScriptEnabled(true);// 设置支持js
        setting2.setSupportZoom(true);// 设置支持页面放大缩小
        setting2.setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置页面适应屏幕大小显示
        setting2.setLoadWithOverviewMode(true);// 同上
        webView2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器,并且可以处理各种通知、请求事件
                view.loadUrl(url);
                return true;
            }
        });
        // If the intent has no "ID" extra, string concatenation turns the null into the text
        // "null", so the URLs end in "code=null".
        Id = getIntent().getStringExtra("ID");

        // The picture areas from item_report stay hidden; only the web views are shown.
        picView1.setVisibility(View.GONE);
        picView2.setVisibility(View.GONE);
        webView1.setVisibility(View.VISIBLE);
        webView2.setVisibility(View.VISIBLE);
        // Page 1 gets health.html and page 0 gets index.html, both keyed by the same code.
        webView2.loadUrl("http://report.example/MobileReport/health.html?code="+Id);
        webView1.loadUrl("http://report.example/MobileReport/index.html?code=" + Id);

    }

    private void setPagerChangeListener() {
        // A swipe checks the matching radio button, which in turn fires the checked-change
        // listener below to move the underline.
        viewPager_report.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int arg0) {

                // Only positions 0 and 1 exist, matching the two-view list.
                switch (arg0){
                    case 0:
                        radiogroup_report.check(R.id.radiobutton1);
                        break;
                    case 1:
                        radiogroup_report.check(R.id.radiobutton2);
                        break;
                }
            }
        });

        // A tap shows the tapped button's underline, hides the other and moves the pager to the
        // matching page.
        radiogroup_report.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.radiobutton1:
                        line1.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.INVISIBLE);
                        viewPager_report.setCurrentItem(0);
                        break;
                    case R.id.radiobutton2:
                        line2.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.INVISIBLE);
                        viewPager_report.setCurrentItem(1);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the top-left back image is handled here and it closes the screen.
        switch (view.getId()) {
            case R.id.imageView_top_left:
                finish();
                break;

        }
    }
}
