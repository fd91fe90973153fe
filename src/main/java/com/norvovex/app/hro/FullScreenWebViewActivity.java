/*
 * Shows one page in a WebView with JavaScript on, choosing the address from the "args" intent
 * extra. initPage builds the URL once at creation. A few actions load fixed external addresses;
 * the rest load a page under HEAD_URL in a language folder taken from the default locale, and some
 * of them set the title. onResume reads the same extra and finishes the activity when isOutUrl is
 * true and the action is not an external one. Each step catches exceptions and passes them to
 * EmptyUtils.saveCrashInfoToSdCard instead of letting them propagate.
 */
package com.norvovex.app.hro;

import android.os.Bundle;
import android.webkit.WebView;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.utils.ohs.EmptyUtils;

import java.util.Locale;

public class FullScreenWebViewActivity extends BaseActivity {

    private WebView single_page;
    /**
     * Gate for the finish check in onResume; starts false.
     */
    private boolean isOutUrl = false;
    private String HEAD_URL = "http://m.hr-portal.example:8888/app/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContent(R.layout.activity_full_screen_web);

            single_page = (WebView) findViewById(R.id.single_page);

            initPage();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * Returns the default locale's language code; if reading it throws, the result fails the "zh"
     * test and the English folder is used.
     */
    private String getCurrentLanguage() {
        String language = "";
        try {
            language = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
        return language;
    }

    private String getCurrentCountry() {
        String country = "";
        try {
            country = Locale.getDefault().getCountry();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
        return country;
    }

    private void initPage() {
        try {
            Bundle mBundle = getIntent().getExtras();
            String action = mBundle.getString("args");
            String url = "";
            String language;
            // Language folder rule: "zh" with country HK or TW gives "tw", other "zh" gives "zh",
            // anything else gives "en". Example: a zh_TW device asking for how_to_use loads
            // HEAD_URL + "tw/help.html".
            if ("zh".equals(getCurrentLanguage())) {
                if ("HK".equals(getCurrentCountry()) | "TW".equals(getCurrentCountry())) {
                    language = "tw";
                } else {
                    language = "zh";
                }
            } else {
                language = "en";
            }
            // These five actions (sh_shbx, sh_gjj, sh_ylbx, gengduojingxi, express) load fixed
            // addresses outside HEAD_URL; onResume exempts the same five from finishing.
            if ("sh_shbx".equals(action)) {
                url = "http://shanghaicity.openservice.kankanews.com/public/social/sblogin";
            } else if ("sh_gjj".equals(action)) {
                url = "http://hyxt2.shgjj.com/gjjwx/h5/user.php";
            } else if ("sh_ylbx".equals(action)) {
                url = "http://shanghaicity.openservice.kankanews.com/public/civil/shyb";
            } else if ("about_kaiyi".equals(action)) {
                // 关于我们
                this.setTitle(R.string.setting_hro);
                url = HEAD_URL + language + "/about_kaiyi.html";
            } else if ("how_to_use".equals(action)) {
                // 使用帮助
                this.setTitle(R.string.setting_help);
                url = HEAD_URL + language + "/help.html";
            } else if ("privacy_policy".equals(action)) {
                // 隐私条款
                url = HEAD_URL + language + "/privacy_policy.html";
            } else if ("history".equals(action)) {
                // 历史
                url = HEAD_URL + language + "/history.html";
            } else if ("gengduojingxi".equals(action)) {
                // 更多精喜
                this.setTitle("嗨修养车");
                url = "http://www.hiservice.com.cn/";
            } else if ("express".equals(action)) {
                // 快递查询
                url = "http://m.kuaidi100.com/result.jsp?nu=762832851634";
            } else {
                // 联系我们
                this.setTitle(R.string.setting_contact);
                // Any unknown action, including a null "args" extra, fails every equals test and
                // lands on the contact page.
                url = HEAD_URL + language + "/contact_us.html";
            }
            // JavaScript is turned on before loadUrl so the first load already runs scripts.
            single_page.getSettings().setJavaScriptEnabled(true);
            single_page.loadUrl(url);
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            Bundle mBundle = getIntent().getExtras();
            String action = mBundle.getString("args");
            // Pages for the five external-address actions stay open; any other action finishes the
            // activity only when isOutUrl is true.
            if (isOutUrl && !"sh_shbx".equals(action) && !"sh_gjj".equals(action)
                    && !"sh_ylbx".equals(action) && !"gengduojingxi".equals(action)
                    && !"express".equals(action)) {
                this.finish();
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }
}
