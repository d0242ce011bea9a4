package caesar.feng.framework.net;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络请求封装类
 * 
 */
public abstract class BaseRequest {
	/**
	 * 请求参数列表
	 */
	public List<NameValuePair> params;
	/**
	 * 返回的结果字符串
	 */
	public String result;
	/**
	 * 请求接口的路径名
	 */
	public String interfaceName;

	/**
	 * 返回结果后的回调函数
	 * 
	 * @param result
	 */
	public abstract void callBack(JSON result);
}
