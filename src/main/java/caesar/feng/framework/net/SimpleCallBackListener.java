/*
 * Generic one-method callback that hands back a result of type T.
 */
package caesar.feng.framework.net;

/**
 * 
 * 简单回调监听器，T对应要返回的类
 */
public interface SimpleCallBackListener<T> {
	public void callBackListener(T t);
}
