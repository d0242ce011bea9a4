package caesar.feng.framework.popup;

/**
 * 弹窗的点击事件监听器
 */
public interface PopupClickListener {
	/**
	 * 点击弹窗中的某个选项的回调函数
	 * 
	 * @param id
	 */
	public void onPopupClickListener(String id);
}
