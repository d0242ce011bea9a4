/*
 * Runs the app's five-tab main screen, a ViewPager of prebuilt fragments kept in step with a
 * RadioGroup in both directions, and picks the starting tab from MyApplication's login code.
 * initView wires the top bar, broadcast receiver, fragments, pager and listeners in that order.
 * Broadcasts for login, data, personal data, new bookings and connectivity are turned into tab
 * switches and fragment refreshes. A callback from the home fragment hands over an image pager and
 * its indicator dots, which a static handler turns into a five-second auto-advancing carousel.
 * Tabs 0, 2 and 3 prompt with a dialog for login codes 0 or 1, tab 1 only for code 0. The back key
 * must be pressed twice within two seconds to exit.
 */
package com.calmevan.daosheng.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import caesar.feng.framework.utils.Utility;

import com.easemob.helpdeskdemo.widget.DestLoginActivity;
import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.fragment.HomePagerFragment;
import com.calmevan.daosheng.fragment.MallPagerFragment;
import com.calmevan.daosheng.fragment.MinePagerFragment;
import com.calmevan.daosheng.fragment.OrderedPagerFragment;
import com.calmevan.daosheng.fragment.ReportPagerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @See 主页
 * 
 */
public class MainActivity extends BaseActivity {
	// 轮播间隔(毫秒)
	private static final int TIME = 5000;
	/**
	 * The fragments are kept in fields as well as in the list so that broadcasts can call
	 * switchLoginOrNot and onDataChange on them directly.
	 */
	private HomePagerFragment homePagerFragment;
	private OrderedPagerFragment orderedPagerFragment;
	private ReportPagerFragment reportPagerFragment;
	private MallPagerFragment mallPagerFragment;
	private MinePagerFragment minePagerFragment;
	private List<Fragment> fragments;
	/**
	 * These are static so the static handler and carousel code can reach them, and each onCreate
	 * assigns them again.
	 */
	private static ViewPager viewPager_main;
	private static FragmentStatePagerAdapter adapter;
	private static RadioGroup radiogroup_main;
	private static MyBroadcastReceiver myBroadcastReceiver;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Log.i("TAG", "MAINONCREATE");
		initView();
	}

	protected void onResume() {
		super.onResume();
		Log.i("TAG", "MAINONRESUME");
		// A launch intent with action "addordered" opens the booking tab at index 1, and this is
		// checked on every resume, not only at creation.
		if ("addordered".equals(getIntent().getAction())) {
			viewPager_main.setCurrentItem(1);
		}
	}

	protected void onDestroy() {
		// The carousel reposts itself on the static handler; it stops with the screen.
		handler.removeCallbacks(viewpagerRunnable);
		if (myBroadcastReceiver != null) {
			unregisterReceiver(myBroadcastReceiver);
		}
		super.onDestroy();
	}

	private void initView() {
		// Order matters here: initTopView must provide tv_top_center, and the pager and group must
		// be found and adapted before the listeners attach and before the switch below calls check
		// and setCurrentItem.
		initTopView();
		setBroadcastReceiver();
		setFragments();
		setViewPagerAndRadioGroup();
		setPagerChangeListener();
		// 根据登录的状况来选择跳转到的页面
		switch (MyApplication.getLOGINCODE()) {
		// 如果没有注册并且未登录
		case 0:
			// The listeners are already attached, so check also moves the pager through
			// onCheckedChanged, and setCurrentItem then confirms the same page.
			radiogroup_main.check(R.id.radiobutton_mine);
			viewPager_main.setCurrentItem(4);
			break;
		// 如果已经登录但未绑定编号
		case 1:
			radiogroup_main.check(R.id.radiobutton_mine);
			viewPager_main.setCurrentItem(4);
			break;
		// 如果已经登陆并且绑定了设备
		case 2:
			radiogroup_main.check(R.id.radiobutton_homepager);
			viewPager_main.setCurrentItem(0);
			tv_top_center.setText(MyApplication.getHospitalname());
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 右边的button的点击事件
		case R.id.imageView_top_right:
			setAndStartIntent(DestLoginActivity.class);
			break;
		// 左边的button的点击事件
		case R.id.textView_top_left:
			setAndStartIntent(OrderedRecordActivity.class);
			break;

		}
	}

	// 注册广播接收者
	private void setBroadcastReceiver() {
		// 初始化IntentFilter
		IntentFilter filter = new IntentFilter();
		// 为IntentFilter加入Action, 即我们会发送的消息
		filter.addAction("LOGCHANGE");
		// Each action added here has a branch in MyBroadcastReceiver.onReceive, and an action
		// added without a branch is received and ignored.
		filter.addAction("DATACHANGE");
		filter.addAction("PERSONDATACHANGE");
		filter.addAction("ADDORDERED");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// 初始化BroadcastReceiver
		myBroadcastReceiver = new MyBroadcastReceiver();
		// 注册BroadcastReceiver
		MainActivity.this.registerReceiver(myBroadcastReceiver, filter);
	}

	// 设定用于viewpager的Fragment
	private void setFragments() {
		fragments = new ArrayList<Fragment>();
		homePagerFragment = new HomePagerFragment();
		orderedPagerFragment = new OrderedPagerFragment();
		reportPagerFragment = new ReportPagerFragment();
		mallPagerFragment = new MallPagerFragment();
		minePagerFragment = new MinePagerFragment();
		// 添加到fragments中
		fragments.add(homePagerFragment);
		fragments.add(orderedPagerFragment);
		fragments.add(reportPagerFragment);
		fragments.add(mallPagerFragment);
		fragments.add(minePagerFragment);
	}

	// 主页轮播图准备好之后的回调，开启轮播
	public void homePagerFragmentCallBack(List<ImageView> views,
			List<ImageView> views_identifier, ViewPager viewPager) {
		// The carousel pager and its dots go into static fields for initRunnable, and message 1
		// makes the handler start the carousel. The dots list needs one entry per carousel page.
		imageViewPager = viewPager;
		MainActivity.views_identifier = views_identifier;
		Message.obtain(handler, 1, null).sendToTarget();
	}

	// 初始化viewPager
	private void setViewPagerAndRadioGroup() {
		viewPager_main = (ViewPager) findViewById(R.id.viewpager_main);
		// getItem returns the prebuilt instance for each position rather than creating one, so the
		// pager holds exactly these five fragments.
		adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		viewPager_main.setAdapter(adapter);
		radiogroup_main = (RadioGroup) findViewById(R.id.radiogroup_main);
	}

	// 设定viewpager和radiogroup的滑动监听器
	private void setPagerChangeListener() {
		// 设定viewpager的监听器
		viewPager_main.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Keeps the radio button and the top title in step with the swiped page and decides
			// whether to prompt. RadioGroup.check on the already checked button does nothing, so
			// this listener and onCheckedChanged do not call each other in a loop.
			@Override
			public void onPageSelected(int position) {
				// 判断选中的是哪个Fragment来完成切换RadioGroup
				switch (position) {
				// 主页
				case 0:
					radiogroup_main.check(R.id.radiobutton_homepager);
					tv_top_center.setText(MyApplication.getHospitalname());
					setIsLoginOrNotDialog();
					break;
				// 预约
				case 1:
					radiogroup_main.check(R.id.radiobutton_ordered);
					tv_top_center.setText("预约");
					// The booking tab prompts only for code 0, and for any other code it shows the
					// history text and the add icon instead.
					if (MyApplication.getLOGINCODE() == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MainActivity.this);
						// 如果dialog没有出现
						if (!dialogisshow) {
							showDialog(builder, "请注册、绑定编号并登录");
						}
					} else {
						setTopLeftTextView("历史");
						setTopRightImageView(R.drawable.ordered_service_01);
					}
					break;
				// 报告
				case 2:
					radiogroup_main.check(R.id.radiobutton_report);
					tv_top_center.setText("报告");
					setIsLoginOrNotDialog();
					break;
				// 商城
				case 3:
					radiogroup_main.check(R.id.radiobutton_mall);
					tv_top_center.setText("商城");
					setIsLoginOrNotDialog();
					break;
				// 我的
				case 4:
					radiogroup_main.check(R.id.radiobutton_mine);
					tv_top_center.setText("我的");
					// 重置dialog的出现状态
					dialogisshow = false;
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// 设定radiobutton的监听器
		radiogroup_main
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					// Each radio button maps to one page index, and setting the page fires
					// onPageSelected, which updates the title and handles the login prompt.
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// 设置子布局不可见
						setViewsGone();
						// 判断点击的是哪个RadioButton,从而切换Fragment
						switch (checkedId) {
						// 主页
						case R.id.radiobutton_homepager:
							// 切换到主页
							viewPager_main.setCurrentItem(0);
							break;
						// 预约
						case R.id.radiobutton_ordered:
							// 切换到预约
							viewPager_main.setCurrentItem(1);
							break;
						// 报告
						case R.id.radiobutton_report:
							// 切换到报告
							viewPager_main.setCurrentItem(2);
							break;
						// 商城
						case R.id.radiobutton_mall:
							// 切换到商城
							viewPager_main.setCurrentItem(3);
							break;
						// 我的
						case R.id.radiobutton_mine:
							// 切换到我的
							viewPager_main.setCurrentItem(4);
							break;
						}
					}
				});
	}

	/**
	 * Message 1, sent from homePagerFragmentCallBack, starts the carousel, and any other message
	 * code is ignored.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initRunnable();
				break;
			}
		}

	};
	private static Runnable viewpagerRunnable;
	static ImageView iv_last;
	static ImageView iv_now;
	private static ViewPager imageViewPager;
	public static List<ImageView> views_identifier;

	protected static void initRunnable() {
		// Removing the old runnable first stops repeated callbacks from running two carousels that
		// both advance the page.
		handler.removeCallbacks(viewpagerRunnable);
		viewpagerRunnable = new Runnable() {
			@Override
			public void run() {
				int now = imageViewPager.getCurrentItem();
				int count = imageViewPager.getAdapter().getCount();
				// Advances one page and wraps around: with 3 images on page 2, now+1 = 3 >= 3, so
				// the carousel returns to page 0.
				if (now + 1 >= count) {
					imageViewPager.setCurrentItem(0);
				} else {
					imageViewPager.setCurrentItem(now + 1);
				}
				// Reposts itself, so the carousel advances every TIME (5000 ms) until its
				// callbacks are removed.
				handler.postDelayed(viewpagerRunnable, TIME);
			}
		};
		// The first dot is marked as current, which assumes the carousel starts on page 0.
		iv_last = views_identifier.get(0);
		iv_last.setImageResource(R.drawable.round_01);
		imageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Resets the previous dot, highlights the dot at the new position and remembers
				// it. The position indexes views_identifier directly.
				iv_last.setImageResource(R.drawable.round_02);
				iv_now = views_identifier.get(position);
				iv_now.setImageResource(R.drawable.round_01);
				iv_last = iv_now;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// 开启轮播
		handler.postDelayed(viewpagerRunnable, TIME);
	}

	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// ADDORDERED, sent by OrderedContentActivity's add button, opens the booking tab at
			// index 1.
			if ("LOGCHANGE".equals(intent.getAction())) {
				switchLoginOrNot();
			} else if ("DATACHANGE".equals(intent.getAction())) {
				dataChange();
			} else if ("PERSONDATACHANGE".equals(intent.getAction())) {
				personDataChange();
			} else if ("ADDORDERED".equals(intent.getAction())) {
				viewPager_main.setCurrentItem(1);
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
					.getAction())) {
				// 获得网络状态管理器
				ConnectivityManager connectivityManager = (ConnectivityManager) MainActivity.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// 获得网络信息
				NetworkInfo gprs = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// 设备可能不支持某种网络，此时对应的NetworkInfo为null
				if ((gprs == null || !gprs.isConnected())
						&& (wifi == null || !wifi.isConnected())) {
					Utility.showToast(MainActivity.this, "网络连接已断开，请检查网络!");
				}
			}
		}

	}

	// 确定用户是否登录了
	public void setIsLoginOrNotDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		// 如果dialog没有出现
		if (!dialogisshow) {
			// Codes 0 and 1 get different messages, and code 2 or any other value shows no dialog.
			switch (MyApplication.getLOGINCODE()) {
			// 如果未注册或未登录dialog提示语让用户完成注册并登录
			case 0:
				showDialog(builder, "请注册、绑定编号并登录");
				break;
			// 如果未绑定编号，则让用户绑定
			case 1:
				showDialog(builder, "请绑定编号");
				break;
			}
		}
	}

	/**
	 * Set true once a dialog is shown, and reset by its button or by selecting the mine tab. Page
	 * changes read it so that dialogs do not stack.
	 */
	boolean dialogisshow = false;

	// 展示Dialog
	private void showDialog(AlertDialog.Builder builder, String message) {
		// The dialog cannot be cancelled, so back cannot close it and the only button leads to the
		// last page: fragments.size() - 1 = 4, the mine tab.
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				viewPager_main.setCurrentItem(fragments.size() - 1);
				dialogisshow = false;
			}
		});
		builder.create().show();
		dialogisshow = true;
	}

	// 整个页面随登录而变化
	public void switchLoginOrNot() {
		// 根据登录的状况来选择跳转到的页面
		switch (MyApplication.getLOGINCODE()) {
		// 如果没有注册并且未登录
		case 0:
			// Uses the same routing as initView and runs again on every LOGCHANGE broadcast.
			radiogroup_main.check(R.id.radiobutton_mine);
			viewPager_main.setCurrentItem(4);
			break;
		// 如果已经登录但未绑定编号
		case 1:
			radiogroup_main.check(R.id.radiobutton_mine);
			viewPager_main.setCurrentItem(4);
			break;
		// 如果已经登陆并且绑定了设备
		case 2:
			radiogroup_main.check(R.id.radiobutton_homepager);
			viewPager_main.setCurrentItem(0);
			tv_top_center.setText(MyApplication.getHospitalname());
			break;
		}
		// Every fragment then refreshes for the new login state. These fields are filled by
		// setFragments, so initView must run first.
		homePagerFragment.switchLoginOrNot();
		orderedPagerFragment.switchLoginOrNot();
		reportPagerFragment.switchLoginOrNot();
		mallPagerFragment.switchLoginOrNot();
		minePagerFragment.switchLoginOrNot();
	}

	// 数据变化时，切换到主页并刷新
	public void dataChange() {
		// Switches to home before the refresh so the user sees the updated page.
		viewPager_main.setCurrentItem(0);
		homePagerFragment.onDataChange();
	}

	// 当更改完个人信息之后，执行的代码块
	public void personDataChange() {
		minePagerFragment.onDataChange();
	}

	// 跳转到报告的回调
	public void setReport(String date) {
		// Opens the report tab at index 2.
		viewPager_main.setCurrentItem(2);
	}

	// 跳转到运动记录的回调
	public void setSportRecord(String date) {
		// Opens the sport records screen and passes the date as the "date" extra, and context
		// comes from BaseActivity.
		Intent intent = new Intent(context, SportRecordsActivity.class);
		intent.putExtra("date", date);
		context.startActivity(intent);
	}

	/**
	 * Holds the exit arming between back presses, and a timer resets it.
	 */
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key starts exit handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	private void exitBy2Click() {
		Timer tExit = null;
		// The first press arms exit for 2000 ms and shows a toast. With presses at 0 ms and 1500
		// ms the app exits, while at 0 ms and 2500 ms the second press only arms it again.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			finish();
			// System.exit(0) ends the whole process, not only this screen.
			System.exit(0);
		}
	}
}
