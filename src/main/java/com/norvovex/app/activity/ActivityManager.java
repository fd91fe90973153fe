/*
 * Keeps one process-wide list of open BaseActivity screens and finishes screens to move back
 * through it. The first screen pushed sits at index 0 and the current one at the end. BaseActivity
 * pushes each new screen in onCreate, and its navigation helpers call into this class. The list is
 * static, so the instance from getInstance and the static methods share it. Matching uses the
 * exact runtime class with ==, so subclasses of a target never match. Every removing method calls
 * finish and drops the entry together.
 */
package com.norvovex.app.activity;

import android.os.Bundle;
import android.util.Log;

import com.norvovex.app.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @描述: Activity管理器
 * 
 */
public final class ActivityManager {
    private static ActivityManager instance;
    private static List<BaseActivity> activityStack = new ArrayList<BaseActivity>();


    /**
     * 该方法用于判断某个位置的Activity是否想要判断的Activity类型
     * 
     * @param index
     *            Activity在栈中的位
     * @param activity
     *            要判断的Activity
     * @return
     */
    public static boolean isActivity(int index, Class<? extends BaseActivity> activity) {
        // The size check turns an index past the end into false instead of an exception.
        if (activityStack.size() > index) {
            return activityStack.get(index).getClass() == activity;
        }
        return false;
    }


    /**
     * 获取ActivityManager实例
     * 
     * @return
     */
    public static ActivityManager getInstance() {
        // Created lazily on first call; the constructor keeps no state, so the instance only gives
        // access to the shared static list.
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }


    /**
     * ActivityManager空构造
     */
    private ActivityManager() {}


    /**
     * 回退Activity
     */
    public void back() {
        // The bottom entry is never popped here: with one screen or none, back does nothing.
        if (activityStack.size() > 1) {
            BaseActivity baseActivity = activityStack.get(activityStack.size() - 1);
            if (baseActivity != null) {
                activityStack.remove(baseActivity);
                baseActivity.finish();
            }
        }
    }


    /**
     * （获取顶部Activity）
     * 
     * @return
     */
    public static BaseActivity getTopActivity() {
        if (activityStack.size() > 0) {
            BaseActivity baseActivity = activityStack.get(activityStack.size() - 1);
            if (baseActivity != null) {
                return baseActivity;

            }
        }
        return null;
    }


    /**
     * （返回到目标Activity并且关闭目标Activity）
     * 
     * @param activity
     */
    public void closeActivity(Class<? extends BaseActivity> activity) {
        // Example: with [Main, A, B, C], closeActivity(B) finishes C and stops at B, then back
        // finishes B, leaving [Main, A]. If B is absent, backToActivity cuts the list to [Main]
        // and back then does nothing.
        backToActivity(activity);
        back();
    }


    /**
     * （返回到目标Activity）
     * 
     * @param activity
     *            目标Activity
     * @return true|false（是否成功返回） | 当目标Activity不在Activity栈中时，返回false
     */
    public boolean backToActivity(Class<? extends BaseActivity> activity) {
        return backToActivity(activity, null);
    }


    /**
     * （返回到目标Activity）
     * 
     * @param activity
     *            目标Activity
     * @param resumeBundle
     *            传递给目标Activity回调onResume的参数。
     * @return true|false（是否成功返回） | 当目标Activity不在Activity栈中时，返回false
     */
    public boolean backToActivity(Class<? extends BaseActivity> activity, Bundle resumeBundle) {
        if (activityStack.size() > 0) {
            // When the bottom entry matches, every entry above it is finished, even another
            // instance of the target, and the bundle goes to the bottom one.
            if (activityStack.get(0).getClass() == activity) {
                for (int i = activityStack.size() - 1; i > 0; i--) {
                    activityStack.get(i).finish();
                    activityStack.remove(i);
                }
                activityStack.get(0).resumeBundle = resumeBundle;
                return true;
            } else {
                // Scans from the top down to index 1 and finishes each non-match; if none matches,
                // only the bottom entry survives and false is returned.
                for (int i = activityStack.size() - 1; i > 0; i--) {
                    BaseActivity atv = activityStack.get(i);
                    Log.e("==backToActivity==", i + "    " + atv.getClass().getSimpleName());
                    if (atv.getClass() == activity) {
                        atv.resumeBundle = resumeBundle;
                        return true;
                    } else {
                        atv.finish();
                        activityStack.remove(i);
                    }
                }
            }
        }
        return false;
    }


    /**
     * 将Activity压入栈
     * 
     * @param ba
     */
    public void pushActivity(BaseActivity ba) {
        if (activityStack == null) {
            activityStack = new ArrayList<BaseActivity>();
        }
        // There is no duplicate check, so the same class can appear several times.
        activityStack.add(ba);
    }


    /**
     * 从栈顶开始查找，只关闭第一个匹配的Activity
     * 
     * @param act
     */
    public void removeFirstActivity(Class<? extends BaseActivity> act) {
        if (activityStack != null) {
            int size = activityStack.size();
            // Counting down means a removal never shifts an entry not yet visited.
            for (int i = size - 1; i >= 0; i--) {
                BaseActivity c = activityStack.get(i);
                if (c.getClass().equals(act)) {
                    c.finish();
                    activityStack.remove(c);
                    return;
                }
            }
        }
    }
    
    /**
     * <br>功能简述:删除Activity，只删除指定的Activity，
     * @param act
     */
    public void removeActivity(Class<? extends BaseActivity> act) {
        if (activityStack != null) {
            int size = activityStack.size();
            // Unlike removeFirstActivity there is no return, so every instance of the class is
            // finished and removed.
            for (int i = size - 1; i >= 0; i --) {
                BaseActivity c = activityStack.get(i);
                if (c.getClass().equals(act)) {
                    c.finish();
                    activityStack.remove(c);
                }
            }
        }
    }
    
    /**
     * <br>功能简述:删除除参数内之外的Activity
     * @param clsNo
     */
    public void removeAllActivity(Class<? extends BaseActivity> clsNo){
        if (activityStack != null) {
            int size = activityStack.size();
            for (int i = size - 1; i >= 0; i --) {
                BaseActivity c = activityStack.get(i);
                // Keeps only exact instances of clsNo; if no screen has that class, every screen
                // is finished.
                if(!c.getClass().equals(clsNo)){
                    c.finish();
                    activityStack.remove(c);
                }
            }
        }
    }
}
