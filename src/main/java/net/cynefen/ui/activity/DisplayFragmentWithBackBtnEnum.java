package net.cynefen.ui.activity;

import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.ui.fragment.FilePickerFragment;
import net.cynefen.ui.fragment.AccountSettingFragment;
import net.cynefen.ui.fragment.ChangeAccountFragment;

/**
 * Each constant ties a lookup value to string resource ids and the fragment class to show. The
 * setters change the one shared constant, so later callers see the change.
 */
public enum DisplayFragmentWithBackBtnEnum {

	ACCOUNT_SETTING(1, R.string.title_account_setting, -1, -1, AccountSettingFragment.class),
	CHANGE_ACCOUNT(2, R.string.title_change_account, -1, -1, ChangeAccountFragment.class),

	/**
	 * getPageByValue looks this constant up by 6.
	 */
	FILE_PICKER(6, 
			R.string.title_file_picker, -1, com.pelvora.push.R.string.label_no_choose,  
			FilePickerFragment.class);

	
	private int value;
	private int title;
	private int secTitle;
	private int rightSubmitBtnText; // Submit
	
	private Class<?> clz; // fragmentClass
	
	private DisplayFragmentWithBackBtnEnum(
			int value, int title, int secTitle, int rightSubmitBtnText, Class<?> clz) {
		this.value = value;
		this.title = title;
		this.secTitle = secTitle;
		this.rightSubmitBtnText = rightSubmitBtnText;
		this.clz = clz;
	}
	
	
	/**
	 * @return the title
	 */
	public int getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(int title) {
		this.title = title;
	}

	/**
	 * @return the clz
	 */
	public Class<?> getClz() {
		return clz;
	}

	/**
	 * @param clz the clz to set
	 */
	public void setClz(Class<?> clz) {
		this.clz = clz;
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * @return the secTitle
	 */
	public int getSecTitle() {
		return secTitle;
	}

	/**
	 * @param secTitle the secTitle to set
	 */
	public void setSecTitle(int secTitle) {
		this.secTitle = secTitle;
	}

	/**
	 * @return the rightSubmitBtnText
	 */
	public int getRightSubmitBtnText() {
		return rightSubmitBtnText;
	}

	/**
	 * @param rightSubmitBtnText the rightSubmitBtnText to set
	 */
	public void setRightSubmitBtnText(int rightSubmitBtnText) {
		this.rightSubmitBtnText = rightSubmitBtnText;
	}

	/**
	 * Scans the constants in declaration order and returns the first whose value matches. Returns
	 * null when none matches, so callers must check before use.
	 */
	public static DisplayFragmentWithBackBtnEnum getPageByValue(int value) {
		for (DisplayFragmentWithBackBtnEnum page : DisplayFragmentWithBackBtnEnum.values()) {
			if (page.getValue() == value) {
				return page;
			}
		}
		return null;
	}
}
