/*
 * Receives a request's status code and its reply parsed into string-keyed maps.
 */
package com.calmevan.daosheng.net;

import java.util.List;
import java.util.Map;

public interface RequestCallBack {
	void callBack(int code,List<Map<String, String>> mapList);
}
