/*
 * Checks two failure paths. A real request sent to an HTML page ends with status 101 at its
 * callback. Three list requests each given an errcode 0 answer pass their caller a one-item list
 * that holds the server's errmsg.
 */
package com.calmevan.daosheng.net;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.calmevan.daosheng.AppTestBase;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import caesar.feng.framework.net.BaseRequest;
import caesar.feng.framework.net.NetworkService;

/** The network layer hands a failed answer on to the caller as a failure, with the server's message. */
public class RequestFailureTest extends AppTestBase {

	@Test
	public void aPageThatIsNotJsonReachesTheCallerAsAFailure() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tel", "13900000000"));
		params.add(new BasicNameValuePair("password", "pw123456"));
		// An array so the lambda can write the status; 0 means the callback has not run yet.
		int[] status = {0};
		LoginRequest request = new LoginRequest((s, list) -> status[0] = s, params);
		// Pointing the request at a page gives a body that is not JSON.
		request.interfaceName = "http://app.example/"; // the host's HTML front page
		NetworkService.sendRequest(request, RuntimeEnvironment.getApplication());
		waitFor(() -> status[0] != 0);
		assertEquals(101, status[0]);
	}

	@Test
	public void listErrorAnswersKeepTheServersMessage() {
		String answer = "{\"errcode\":\"0\",\"errmsg\":\"请先登录\"}";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		List<List<Map<String, String>>> got = new ArrayList<List<Map<String, String>>>();
		RequestCallBack keep = (s, list) -> got.add(list);
		for (BaseRequest request : new BaseRequest[] {new EatingRecordListRequest(keep, params),
				new EatingContentRequest(keep, params), new SportRecordListRequest(keep, params)}) {
			// Feeds the parsed answer straight to callBack, with no network involved.
			request.callBack(JSON.parseObject(answer));
		}
		for (List<Map<String, String>> list : got) {
			assertEquals(1, list.size());
			assertEquals("请先登录", list.get(0).get("errmsg"));
		}
		// Checked after the loop, since an empty got would pass the loop without asserting
		// anything.
		assertEquals(3, got.size());
	}
}
