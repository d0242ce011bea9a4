/*
 * Keeps the app's session state in static fields that activities read and write through static
 * getters and setters. That state covers the member code, login state, notification count,
 * hospital, patient code and a first-login flag. onCreate runs first: it records the instance and
 * context, then sets up the chat helper, the social controller and crash reporting. The instance
 * methods for contacts, credentials and logout all pass through to the static hxSDKHelper, so they
 * rely on onCreate having run.
 */
package com.calmevan.daosheng;

import android.app.Application;
import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.helpdeskdemo.widget.MyHXSDKHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.calmevan.daosheng.model.domain.User;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.Map;

public class MyApplication extends Application {
	
    /**
     * Assigned in onCreate, so getInstance returns null until the platform has created the
     * application.
     */
    private static MyApplication instance;
    
    public static Context context;
    
    public static MyHXSDKHelper hxSDKHelper;
    
    public static String MemberCode="";
    
    /**
     * Login state code; AddBindActivity sets it to 2 after a successful binding.
     */
    public static int LOGINCODE=0;
    
    /**
     * AddBindActivity fills this from the "newcount" field of the bind response.
     */
    public static int NEWINFORM=0;//新通知数量
    
    public static String KEFUNNUMBER="0";
    
    /**
     * Null until setController runs, which onCreate does.
     */
    public static UMSocialService Controller;
    
    public static String MemberID="";
    
    public static String HOSPITALID="";
    
    /**
     * Default shown until setHospitalname replaces it, as AddBindActivity does after a binding.
     */
    public static String HOSPITALNAME="示例医院";
    
    public static String UserId = "";//患者编号
    
    public static String MYUSERNAME = "";

    public static Boolean isFirshLogin = true;//是否是初次登录
    
    public static String getMemberCode() {
    	return MemberCode;
    }
    public static void setMemberCode(String Code) {
    	MemberCode=Code;
    }
    
    
	public static int getLOGINCODE() {
		return LOGINCODE;
	}
	
	public static void setLOGINCODE(int lOGINCODE) {
		LOGINCODE = lOGINCODE;
	}
	
	public static int getNEWINFORM() {
		return NEWINFORM;
	}
	public static void setNEWINFORM(int nEWINFORM) {
		NEWINFORM = nEWINFORM;
	}
	
	public static String getKEFUNNUMBER() {
		return KEFUNNUMBER;
	}
	public static void setKEFUNNUMBER(String kEFUNNUMBER) {
		KEFUNNUMBER = kEFUNNUMBER;
	}

	public static UMSocialService getController() {
    	return Controller;
    }
    public static void setController() {
    	// Stores whatever the factory returns for the descriptor "com.umeng.login"; getController
    	// returns that object.
    	Controller=UMServiceFactory.getUMSocialService("com.umeng.login");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context=this;
        hxSDKHelper=new MyHXSDKHelper();
        hxSDKHelper.onInit(context);
        setController();
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        
    }

    public static MyApplication getInstance() {
        return instance;
    }

    
    

    /**
     * 获取好友
     */
    
	public Map<String, User> getContactList() {
		// No contact map is kept here; reads and writes go through the helper.
		return hxSDKHelper.getContactList();
	}

	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}
	

	/**
	 * 获取当前用户名
	 * 
	 */
	public String getUserName() {
		// The user name is the chat ID held by the helper, so setUserName and getUserName
		// round-trip through hxSDKHelper rather than through a field.
		return hxSDKHelper.getHXId();
	}
	/**
	 * 获取密码
	 * 
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}
	/**
	 * 设置用户名
	 * 
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}
	/**
	 * 设置密码
	 * 
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}
	/**
	 * 退出登录
	 */
	public void logout(EMCallBack emCallBack) {
		// The callback is passed through unchanged; the helper reports logout completion on it.
		hxSDKHelper.logout(emCallBack);
	}
    /*保存用户编号*/
    public static void setMemberID(String id) {
    	MemberID=id;
    }
    
    public static String getMemberID() {
    	return MemberID;
    }
    
    /*保存医院编号*/
    public static void setHospitalid(String id) {
    	HOSPITALID=id;
    }
    
    public static String getHospitalid() {
    	return HOSPITALID;
    }
    
    /*保存医院名称*/
    public static void setHospitalname(String name) {
    	HOSPITALNAME=name;
    }
    
    public static String getHospitalname() {
    	return HOSPITALNAME;
    }
    
    /*保存患者编号*/
    public static void setUserCode(String userid) {
    	// AddBindActivity stores the "UserCode" field of the bind response here.
    	UserId=userid;
    }

    /**
     * Returns the value stored by setUserCode.
     */
    public static String getUserCode() {
    	return UserId;
    }
    
    /*保存患者姓名*/
    public static void setMyUserName(String name) {
    	MYUSERNAME=name;
    }

    public static String getMyUserName() {
    	return MYUSERNAME;
    }

    public static Boolean getIsFirshLogin() {
        return isFirshLogin;
    }

    public static void setIsFirshLogin(Boolean isFirshLogin) {
        MyApplication.isFirshLogin = isFirshLogin;
    }
}
