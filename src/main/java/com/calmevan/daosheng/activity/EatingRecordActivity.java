/*
 * Shows the member's eating records as a paged list and lets the user view images, delete records
 * or edit them. Each server call is built in one of three request methods, and its callback posts
 * a Message to handler, so list changes and navigation happen on the main thread. Pages are
 * appended as the footer is clicked, and page tracks the last page asked for; onRestart clears the
 * list and starts again from page 1. A long press stores checkedPosition and opens a dialog whose
 * delete and edit buttons both read the record id from that row. A LISTFINISH broadcast closes the
 * screen.
 */
package com.calmevan.daosheng.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import caesar.feng.framework.adapter.CommonAdapter;
import caesar.feng.framework.adapter.ViewHolder;
import caesar.feng.framework.image.GetImage;
import caesar.feng.framework.net.NetworkService;

import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.net.EatingContentRequest;
import com.calmevan.daosheng.net.EatingRecordListRequest;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.net.SubEatingRecordRequest;
import com.calmevan.daosheng.utils.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/*
 * 饮食记录初始页面
 */
public class EatingRecordActivity extends BaseActivity
{
	//饮食记录列表的适配器
	CommonAdapter<HashMap<String, String>> adapter;
	/**
	 * Full-screen popup for an enlarged record image; it is built once in setPopupWindow and
	 * reused for every image click.
	 */
	PopupWindow popupWindow;
	/**
	 * Image view inside popupWindow; onClick loads the tapped thumbnail's URL into it.
	 */
	ImageView imgView;
	/**
	 * Delete/edit dialog from setDialog; it is created once in init and shown on each long press.
	 */
	Dialog dialog;
	/*
	 * 饮食记录列表
	 */
	List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/*
	 * 饮食记录列表,当前显示到第几页
	 */
	int page = 1;
	/*
	 * 饮食记录列表控件(饮食记录列表//每日总结)
	 */
	ListView listView;
	/**
	 * Receives the Message posted by each request callback, and msg.what selects the reply: a list
	 * page, a confirmed delete, or the content of a record to edit.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case Constant.MyHttpClient.EATINGLIST_CODE:
					// Entry 0 of the reply is not a record and is skipped, so a reply holding only
					// that entry means the page was empty. For example, a reply of 4 entries
					// appends 3 records, and a reply of 1 shows the toast and appends nothing.
					List<HashMap<String, String>> msgList = (List<HashMap<String, String>>) msg.obj;
					if (msgList.size() == 1)
					{
						showToast("没有更多了");
					}
					for (int i = 1; i < msgList.size(); i++)
					{
						list.add(msgList.get(i));
					}
					dialog_loding.cancel();
					adapter.notifyDataSetChanged();
					break;
				case Constant.MyHttpClient.EATINGDEL_CODE:
					Log.i("TAG", "handler eatingdelcode");
					// Only reached after the server returned status 100 for the delete. checkedPosition is
					// the row last long-pressed. DATACHANGE tells listeners the records changed,
					// and setting the adapter again redraws the list.
					list.remove(checkedPosition);
					Log.i("TAG", "list===========" + list.toString());
					intent = new Intent();
					intent.setAction("DATACHANGE");
					sendBroadcast(intent);
					listView.setAdapter(adapter);
					break;
				case Constant.MyHttpClient.EATINGCONTENT_CODE:
					Log.i("TAG", "handler eatingcontentcode");
					intent = new Intent(EatingRecordActivity.this,
							AddEatingRecordActivity.class);
					// Entry 0 holds the record's Title, and entries 1 onward hold one imageurl
					// each, passed as image1, image2 and so on; checkId is the id that
					// getContentRequest was given.
					List<HashMap<String, String>> contentList = (List<HashMap<String, String>>) msg.obj;
					intent.putExtra("isRevamp", "isRevamp");
					intent.putExtra("Title", contentList.get(0).get("Title"));
					intent.putExtra("id", checkId);
					for (int i = 1; i < contentList.size(); i++)
					{
						intent.putExtra("image" + i,
								contentList.get(i).get("imageurl"));
					}
					dialog_loding.cancel();
					startActivity(intent);
					finish();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * init runs before getRequest so the list view, adapter and dialog exist when the first page
	 * arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		init();
		getRequest();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// A new list object replaces the old one in both the field and the adapter, so convert and
		// the dialog buttons, which read the field, see the same rows as the adapter.
		page = 1;
		list = new ArrayList<HashMap<String, String>>();
		adapter.setList(list);
		getRequest();
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters the receiver registered in init so LISTFINISH broadcasts no longer reach a
		// destroyed activity.
		if (myBroadcastReceiver != null)
		{
			this.unregisterReceiver(myBroadcastReceiver);
		}
		super.onDestroy();
	}

	/*
	 * 初始化界面
	 */
	private void init()
	{
		// Built before setListView because the long-press listener shows it.
		dialog = setDialog();
		initTopView();
		tv_top_center.setText("饮食记录");
		setTopLeftImageView(R.drawable.back_left_01);
		setTopRightImageView(R.drawable.add_01);
		setListView();
		setPopupWindow();
		setBroadcastReceiver();
	}

	/*
	 * 设置饮食记录listview
	 */
	private void setListView()
	{
		listView = (ListView) findViewById(R.id.listView1);
		listView.setFooterDividersEnabled(false);
		// getFootView runs before relativeLayout_footview is used on the next lines.
		getFootView();
		/*
		 * 设置饮食记录的listview的底部图标并且监听
		 */
		listView.addFooterView(relativeLayout_footview);
		// Footer clicks go to onClick, which advances page and fetches the next page.
		relativeLayout_footview.setOnClickListener(this);

		// Binds one record map to a row: up to three thumbnails from img0, img1 and img2, the
		// title, the image count, and the day and month of the record's date.
		adapter = new CommonAdapter<HashMap<String, String>>(
				EatingRecordActivity.this, list, R.layout.item_eatingrecord)
		{

			@Override
			public void convert(ViewHolder helper, HashMap<String, String> item)
			{
				try
				{
					setImgView(helper, R.id.imageView_eatingrecord1, item,
							"img0");
					setImgView(helper, R.id.imageView_eatingrecord2, item,
							"img1");
					setImgView(helper, R.id.imageView_eatingrecord3, item,
							"img2");
					helper.setText(R.id.textView_eatingrecord,
							item.get("Title"));
					helper.setText(R.id.textView_imagecount,
							"共" + item.get("imagecount") + "张");
					// An empty imagecount would otherwise read "共张", so it is replaced with 0.
					if ("".equals(item.get("imagecount")))
					{
						helper.setText(R.id.textView_imagecount, "共0张");
					}
					// If the date doesn't parse, the ParseException is caught below, and the day,
					// month and visibility steps are skipped for that row while the images and
					// texts already set stay. A day of 5 is shown as "05".
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date date = sdf.parse(item.get("date"));
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					if(calendar.get(Calendar.DAY_OF_MONTH)<10){
						helper.setText(R.id.textView_dayofmouth, "0"+calendar.get(Calendar.DAY_OF_MONTH));
					}else{
					helper.setText(R.id.textView_dayofmouth,
							calendar.get(Calendar.DAY_OF_MONTH) + "");}
					String month = "";
					// Calendar.MONTH counts from 0, so 1 is added; the one-character names carry
					// two leading spaces, and 11 shows as "十一月".
					switch (calendar.get(Calendar.MONTH) + 1)
					{
						case 1:
							month = "  一";
							break;
						case 2:
							month = "  二";
							break;
						case 3:
							month = "  三";
							break;
						case 4:
							month = "  四";
							break;
						case 5:
							month = "  五";
							break;
						case 6:
							month = "  六";
							break;
						case 7:
							month = "  七";
							break;
						case 8:
							month = "  八";
							break;
						case 9:
							month = "  九";
							break;
						case 10:
							month = "  十";
							break;
						case 11:
							month = "十一";
							break;
						case 12:
							month = "十二";
							break;
					}
					helper.setText(R.id.textView_mouthofyear, month + "月");
					// indexOf matches by map equality, so a map equal to an earlier one resolves
					// to that earlier index.
					Log.i("TAG", list.indexOf(item) + "");
					// A row whose date equals the previous row's date hides its day and month, so
					// a run of records from one day shows the date once. Both branches set
					// visibility explicitly because a row view may be reused for another record.
					if (list.indexOf(item) != 0)
					{
						if (item.get("date").equals(
								list.get(list.indexOf(item) - 1).get("date")))
						{
							helper.getView(R.id.textView_dayofmouth)
									.setVisibility(View.INVISIBLE);
							helper.getView(R.id.textView_mouthofyear)
									.setVisibility(View.INVISIBLE);
						} else
						{
							helper.getView(R.id.textView_dayofmouth)
									.setVisibility(View.VISIBLE);
							helper.getView(R.id.textView_mouthofyear)
									.setVisibility(View.VISIBLE);
						}
					} else
					{
						helper.getView(R.id.textView_dayofmouth).setVisibility(
								View.VISIBLE);
						helper.getView(R.id.textView_mouthofyear)
								.setVisibility(View.VISIBLE);
					}
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
			}

			public void setImgView(ViewHolder helper, int id,
					HashMap<String, String> item, String imgindex)
			{
				ImageView iv = (ImageView) helper.getView(id);
				iv.setVisibility(View.VISIBLE);
				if (item.containsKey(imgindex))
				{
					helper.setImageFromURL(id,
							"http://" + item.get(imgindex));
					iv.setTag("http://" + item.get(imgindex));
					iv.setOnClickListener(EatingRecordActivity.this);
				} else
				{
					iv.setVisibility(View.GONE);
				}
			}
		};
		listView.setAdapter(adapter);
		// position indexes list directly because the list view has no header and the footer comes
		// after the rows. Returning false leaves the long press unconsumed.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				checkedPosition = position;
				dialog.show();
				return false;
			}

		});
	}

	/**
	 * Index into list of the row last long-pressed; it is read by the dialog buttons and by the
	 * delete reply.
	 */
	int checkedPosition = 0;
	/**
	 * Id of the record being edited; it is set in getContentRequest and passed to the edit screen
	 * by handler.
	 */
	String checkId = "";

	/*
	 * 长按记录后弹出删除和修改
	 */
	public Dialog setDialog()
	{
		// Button roles are: negative (删除) deletes, positive (取消) only closes, and neutral (修改)
		// loads the record for editing. Both actions read the id from the row at checkedPosition.
		return new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("需要删除或修改记录吗")
				.setNegativeButton("删除", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String id = list.get(checkedPosition).get("id");
						getDelRequest(id);
					}
				})
				.setPositiveButton("取消", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.setNeutralButton("修改", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String id = list.get(checkedPosition).get("id");
						getContentRequest(id);
					}
				}).create();
	}

	/*
	 * 向服务器提交获取记录列表的请求
	 */
	private void getRequest()
	{
		// params and request are fields of this object, replaced by each request method.
		params = new ArrayList<>();
		params.add(new BasicNameValuePair("Code", "daosheng"));
		params.add(new BasicNameValuePair("MemberCode", MyApplication
				.getMemberCode()));
		// page is 1 after onCreate or onRestart, and each footer click adds one; a failed page
		// takes its one back.
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		// Only a success status posts the reply, and handler appends it.
		request = new EatingRecordListRequest(new RequestCallBack()
		{

			@Override
			public void callBack(int status, List<Map<String, String>> mList)
			{
				if (status == Constant.SUCCESS_CODE)
				{
					Message.obtain(handler, Constant.MyHttpClient.EATINGLIST_CODE, mList)
							.sendToTarget();
				} else
				{
					// The page that failed is asked for again by the next footer click.
					dialog_loding.cancel();
					page--;
				}
			}
		}, params);
		// The loading dialog is shown after sending, and both outcomes cancel it.
		NetworkService.sendRequest(request, this);
		dialog_loding.show();
	}

	/*
	 * 向服务器获取修改记录时的数据
	 */
	private void getContentRequest(String id)
	{
		checkId = id;
		params = new ArrayList<>();
		params.add(new BasicNameValuePair("Code", "daosheng"));
		params.add(new BasicNameValuePair("MemberCode", MyApplication
				.getMemberCode()));
		params.add(new BasicNameValuePair("Id", id));
		request = new EatingContentRequest(new RequestCallBack()
		{

			@Override
			public void callBack(int status, List<Map<String, String>> mList)
			{
				Log.i("TAG", "status======" + status);
				if (status == Constant.SUCCESS_CODE)
				{
					Message.obtain(handler, Constant.MyHttpClient.EATINGCONTENT_CODE, mList)
							.sendToTarget();
				} else
				{
					// On failure only the loading dialog closes, and the list screen stays as it
					// is.
					dialog_loding.cancel();
				}
			}
		}, params);
		NetworkService.sendRequest(request, this);
		dialog_loding.show();
	}

	/*
	 * 向服务器发送删除记录的请求
	 */
	public void getDelRequest(String id)
	{
		params = new ArrayList<>();
		params.add(new BasicNameValuePair("Code", "daosheng"));
		params.add(new BasicNameValuePair("MemberCode", MyApplication
				.getMemberCode()));
		params.add(new BasicNameValuePair("Id", id));
		// Delete shows no loading dialog, and a failed status posts nothing, so the row stays in
		// the list.
		request = new SubEatingRecordRequest(new RequestCallBack()
		{

			@Override
			public void callBack(int status, List<Map<String, String>> mList)
			{
				Log.i("TAG", "status======" + status);
				if (status == Constant.SUCCESS_CODE)
				{
					Message.obtain(handler, Constant.MyHttpClient.EATINGDEL_CODE, mList)
							.sendToTarget();
				}
			}
		}, params);
		NetworkService.sendRequest(request, this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.imageView_eatingrecord1:
			case R.id.imageView_eatingrecord2:
			case R.id.imageView_eatingrecord3:
				// The tag set in setImgView carries the image URL into the popup. The background
				// gets 0.3 here and 1 again in the dismiss listener.
				GetImage.setImageToView(String.valueOf(v.getTag()), imgView,
						context);
				popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				backgroundAlpha(0.3f);
				break;
			case R.id.relativelayout_item_footview:
				// A failed page request takes this step back in the callback.
				page++;
				getRequest();
				break;

			case R.id.imageView_top_left:
				finish();
				break;
			case R.id.imageView_top_right:
				setAndStartIntent(AddEatingRecordActivity.class);
			default:
				break;
		}
	}

	/*
	 * 设置查看大图的popupwindow
	 */
	public void setPopupWindow()
	{
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.item_imageview, null);
		imgView = (ImageView) contentView.findViewById(R.id.imageView1);
		// Fills the screen. The constructor's focusable flag is overridden to false on the next
		// lines, and any touch on the content dismisses it.
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{

			@Override
			public void onDismiss()
			{
				backgroundAlpha(1f);
			}
		});
		contentView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (popupWindow != null && popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
				// Returning false leaves the touch unconsumed.
				return false;
			}
		});
	}

	public void dataChange()
	{
		Log.i("TAG", "DATACHANGE!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		// Called by ListFinishReceiver when LISTFINISH arrives; it closes this screen.
		finish();
	}
	/*
	 * 创建广播接收器;
	 */
	private static ListFinishReceiver myBroadcastReceiver;

	private void setBroadcastReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("LISTFINISH");
		myBroadcastReceiver = new ListFinishReceiver();
		this.registerReceiver(myBroadcastReceiver, filter);
	}

	/**
	 * Handles only LISTFINISH, the one action setBroadcastReceiver registers it for.
	 */
	class ListFinishReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ("LISTFINISH".equals(intent.getAction()))
			{
				dataChange();
			}
		}

	};
}
