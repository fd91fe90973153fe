/*
 * Collects a six-digit numeric password from an on-screen KeyboardView. onKey appends digit key
 * codes to a shared StringBuilder or removes its last character on delete, showInput mirrors the
 * length into the TextView children of layoutInput, and once six digits are in, the listener
 * receives them and the buffer is cleared for the next entry. The activity's layout must contain
 * the keyboard view, and every child of layoutInput must be a TextView.
 */
package com.norvovex.app.utils;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvovex.app.hro.R;

/**
 * 支付密码键盘：数字键盘(R.id.keyboard_view)输入6位密码，layout_input里的格子显示输入位数
 */
public class KeyboardUtil {

	public interface InputFinishListener {
		void inputHasOver(String password);
	}

	private static final int PASS_LENGTH = 6;

	private KeyboardView keyboardView;
	private LinearLayout layoutInput;
	private InputFinishListener inputFinishListener;
	private StringBuilder password = new StringBuilder();

	public KeyboardUtil(Activity act, Context ctx, LinearLayout layoutInput, InputFinishListener inputFinishListener) {
		this.layoutInput = layoutInput;
		this.inputFinishListener = inputFinishListener;
		// The keyboard view comes from the activity's layout and its keys from the symbols_num
		// XML.
		keyboardView = (KeyboardView) act.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(new Keyboard(ctx, R.xml.symbols_num));
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(actionListener);
	}

	public void showKeyboard() {
		keyboardView.setVisibility(View.VISIBLE);
	}

	public void hideKeyboard() {
		keyboardView.setVisibility(View.GONE);
	}

	private KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (password.length() > 0) {
					password.deleteCharAt(password.length() - 1);
				}
			} else if (primaryCode >= '0' && primaryCode <= '9' && password.length() < PASS_LENGTH) {
				password.append((char) primaryCode);
			}
			// Refreshed before the length check so the sixth dot appears; after the buffer is
			// cleared, the second call blanks all cells.
			showInput();
			// 输满6位后回调，并清空以便下次输入
			if (password.length() == PASS_LENGTH) {
				String pwd = password.toString();
				// Cleared before the callback, so the buffer is already empty for a new entry when
				// the listener runs.
				password.setLength(0);
				inputFinishListener.inputHasOver(pwd);
				showInput();
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	// 每个格子对应一位密码，已输入的显示圆点
	private void showInput() {
		// Cells past the current length show empty text; with three digits in six cells, cells 0
		// to 2 show a dot.
		for (int i = 0; i < layoutInput.getChildCount(); i++) {
			((TextView) layoutInput.getChildAt(i)).setText(i < password.length() ? "●" : "");
		}
	}

}
