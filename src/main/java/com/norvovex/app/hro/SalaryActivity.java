/*
 * Hosts three tabbed fragments, Salary, SheBao and GongJiJin, in the pm_content container. The
 * intent extra "args" picks the first tab shown, and taps on the tab labels swap the fragment. Tab
 * labels show which one is active through their text color: all are reset to one value, then the
 * active label is given another.
 */
package com.norvovex.app.hro;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.fragment.GongJiJin;
import com.norvovex.app.fragment.Salary;
import com.norvovex.app.fragment.SheBao;
import com.norvovex.app.utils.ohs.EmptyUtils;

/**
 * 薪酬
 */
public class SalaryActivity extends BaseActivity implements View.OnClickListener {
	// 薪酬福利按钮
	private TextView tabPmGongzi;
	private TextView tabPmShebao;
	private TextView tabPmGongjijin;

	/**
	 * The fragment manager is kept so each tab tap can open a new transaction from it.
	 */
	FragmentManager fm = null;
	/**
	 * Reassigned on every tap, because a FragmentTransaction can be committed only once.
	 */
	FragmentTransaction ft = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContent(R.layout.activity_salary);
			// Keeps the soft keyboard hidden when the screen opens.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			setTitle(R.string.action_to_salary);
			initFM();
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	private void initFM() {
		try {
			tabPmGongzi = (TextView) findViewById(R.id.tab_pm_gongzi);
			tabPmShebao = (TextView) findViewById(R.id.tab_pm_shebao);
			tabPmGongjijin = (TextView) findViewById(R.id.tab_pm_gongjijin);
			// Every label starts with the unselected color; the chosen one is then given -3927256.
			tabPmGongzi.setTextColor(-10066330);
			tabPmShebao.setTextColor(-10066330);
			tabPmGongjijin.setTextColor(-10066330);

			// 获取传入的数据
			Bundle bundle = this.getIntent().getExtras();

			fm = getFragmentManager();
			ft = fm.beginTransaction();

			// With no extras, or an "args" value other than "shebao" or "gongjijin", the Salary
			// tab is shown.
			if (bundle == null) {
				// 初始化的时候是 薪酬 选项卡为选中状态
				tabPmGongzi.setTextColor(-3927256);
				Salary salary = new Salary();
				ft.replace(R.id.pm_content, salary);

			} else {
				String action = bundle.getString("args");

				if ("shebao".equals(action)) {
					tabPmShebao.setTextColor(-3927256);
					SheBao shebao = new SheBao();
					ft.replace(R.id.pm_content, shebao);
				} else if ("gongjijin".equals(action)) {
					tabPmGongjijin.setTextColor(-3927256);
					GongJiJin gongjijin = new GongJiJin();
					ft.replace(R.id.pm_content, gongjijin);
				} else {
					//默认薪酬
					tabPmGongzi.setTextColor(-3927256);
					Salary salary = new Salary();
					ft.replace(R.id.pm_content, salary);
				}
			}
			// One commit applies whichever replace was chosen above.
			ft.commit();

			// Listeners are attached only after the first fragment is committed.
			tabPmGongzi.setOnClickListener(this);
			tabPmShebao.setOnClickListener(this);
			tabPmGongjijin.setOnClickListener(this);
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			// All labels are reset before the tapped one is colored. The gongzi tab reuses
			// initFM's -3927256, while the other two use -2542783.
			tabPmGongzi.setTextColor(-10066330);
			tabPmShebao.setTextColor(-10066330);
			tabPmGongjijin.setTextColor(-10066330);
			switch (id) {

				case R.id.tab_pm_gongzi:
					tabPmGongzi.setTextColor(-3927256);
					Salary salary = new Salary();
					// Each tap builds a new fragment and replaces the current one, so fragment
					// state is not kept across tab switches.
					ft = fm.beginTransaction();
					ft.replace(R.id.pm_content, salary);
					ft.commit();
					break;
				case R.id.tab_pm_shebao:
					tabPmShebao.setTextColor(-2542783);
					SheBao ss = new SheBao();
					ft = fm.beginTransaction();
					ft.replace(R.id.pm_content, ss);
					ft.commit();
					break;
				case R.id.tab_pm_gongjijin:
					tabPmGongjijin.setTextColor(-2542783);
					GongJiJin sf = new GongJiJin();
					ft = fm.beginTransaction();
					ft.replace(R.id.pm_content, sf);
					ft.commit();
					break;
			}
		} catch (Exception e) {
			EmptyUtils.saveCrashInfoToSdCard(e);
		}
	}
}
