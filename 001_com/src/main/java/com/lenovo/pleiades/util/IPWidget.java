/*
 * A view made of four EditTexts that collects a dotted IPv4-style address. Text watchers copy each
 * field's trimmed text into ipText1 to ipText4, clear a field whose value is out of range, and
 * move focus to the next field after three characters. getIp then checks the four strings, builds
 * the address and hides the keyboard. The widget works only when inflated from a layout, because
 * onFinishInflate finds the fields and attaches the watchers.
 */
package com.lenovo.pleiades.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lenovo.pleiades.activity.R;

/**
 * Four-field address entry. The layout must supply ip1 to ip4. ipText1 to ipText4 hold the
 * trimmed text of each field and are updated by the watchers.
 */
public class IPWidget extends LinearLayout {
	/**
	 * Filled only in onFinishInflate, and the watchers index into it, so it stays all null when
	 * the view is built in code without inflation.
	 */
	private EditText[] editTexts = new EditText[4];
	/**
	 * Public and read by getIp; each one stays "" until its field is first edited, and goes back
	 * to "" whenever its watcher clears the field.
	 */
	public String ipText1 = "";
	public String ipText2 = "";
	public String ipText3 = "";
	public String ipText4 = "";

	public IPWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public IPWidget(Context context) {
    	this(context, null);
    }
	
	@Override
	protected void onFinishInflate() {
		// Each lookup must succeed before addEditTextListenter runs, which calls
		// addTextChangedListener on all four entries.
		editTexts[0] = (EditText) findViewById(R.id.ip1);
		editTexts[1] = (EditText) findViewById(R.id.ip2);
		editTexts[2] = (EditText) findViewById(R.id.ip3);
		editTexts[3] = (EditText) findViewById(R.id.ip4);
		addEditTextListenter();
	}

	public String getIp() {
		String ip = null;
		if (ipText1.equals("") || ipText2.equals("")
				|| ipText3.equals("") || ipText4.equals("")) {
			IdeaToast.show(getContext(), getContext().getResources()
					.getString(R.string.ip_no_lawful), Toast.LENGTH_SHORT);
		} else if (Integer.valueOf(ipText1.trim()) == 0) {
			IdeaToast.show(getContext(), getContext().getResources()
					.getString(R.string.ip_start), Toast.LENGTH_SHORT);
			ip = null;
		} else {
			ip = Integer.valueOf(ipText1.trim()) + "."
					+ Integer.valueOf(ipText2.trim()) + "."
					+ Integer.valueOf(ipText3.trim()) + "."
					+ Integer.valueOf(ipText4.trim());

			// Only a successful read hides the soft keyboard for this widget's window and drops
			// focus.
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);

			this.clearFocus();
		}
		return ip;
	}

	private void addEditTextListenter() {
		// 第一个数字框
		editTexts[0].addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				ipText1 = s.toString().trim();
				// Both tests check the same thing, that the trimmed text is not empty.
				if (ipText1.length() != 0 && !ipText1.equals("")) {
					String edit = checkStrIp(ipText1, 0);
					// checkStrIp returns "" for a rejected value, and s.clear() fires this watcher
					// again with empty text, which resets ipText1 to "".
					if (edit.equals("") || edit.length() > 3)
						s.clear();

					// Typing "192" moves focus to the second field; a cleared value never
					// advances, because its edit string is empty.
					if (edit.trim().length() == 3) {
						editTexts[1].requestFocus();
					}
				}

			}
		});

		// 第二个数字框
		editTexts[1].addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				ipText2 = s.toString().trim();
				if (ipText2.length() != 0 && !ipText2.equals("")) {
					String edit = checkStrIp(ipText2, 1);
					if (edit.equals("") || edit.length() > 3)
						s.clear();

					if (edit.trim().length() == 3) {
						editTexts[2].requestFocus();
					}
				}
			}
		});

		// 第三个数字框
		editTexts[2].addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				ipText3 = s.toString().trim();
				if (ipText3.length() != 0 && !ipText3.equals("")) {
					String edit = checkStrIp(ipText3, 2);
					if (edit.equals("") || edit.length() > 3)
						s.clear();

					if (edit.trim().length() == 3) {
						editTexts[3].requestFocus();
					}
				}
			}
		});

		// 第四个数字框
		editTexts[3].addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// The last field only validates; there is no next field to move focus to.
			public void afterTextChanged(Editable s) {
				ipText4 = s.toString().trim();
				if (ipText4.length() != 0 && !ipText4.equals("")) {
					String edit = checkStrIp(ipText4, 3);
					if (edit.equals("") || edit.length() > 3)
						s.clear();
				}
			}
		});
	}

	/**
	 * 校验输入框里的值是否合法
	 * 
	 * @param strIp
	 *            要校验的值
	 * @param index
	 *            IP校验的节点位置，不是IP中某字段
	 */
	private String checkStrIp(String strIp, int index) {
		// Starts at 256 so that text which fails to parse stays above both limits and gets
		// cleared: "1a" throws, keeps 256, and is rejected in every field.
		int ip = 256;
		try {
			ip = Integer.valueOf(strIp);
		} catch (Exception e) {
		}
		// The first field is capped at 233 and the others at 255, so "240" is cleared in ip1 but
		// kept in ip2.
		if (ip > 233 && index == 0) {
			strIp = "";
			IdeaToast.show(getContext(), getContext().getResources().getString(
					R.string.ip_digit_233), Toast.LENGTH_SHORT);
		} else if (ip > 255 && index > 0) {
			strIp = "";
			IdeaToast.show(getContext(), getContext().getResources().getString(
					R.string.ip_digit_255), Toast.LENGTH_SHORT);
		}
		// A value in range comes back unchanged.
		return strIp;
	}

}
