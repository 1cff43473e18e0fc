/*
 * Base for menu lists that turn test screen class names into HomeMenuItem entries. The constructor
 * reads platform type, ROM type and product name from the object CompateMgr returns for
 * "compate_type", for subclasses to use; subclasses pass their names to wrappMenuList, which wraps
 * each one with result -1 and a title that getTitle gets by instantiating the class through
 * reflection.
 */
package com.miui.cit.home;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.miui.cit.CitApplication;
import com.miui.cit.compate.Compate;
import com.miui.cit.compate.IProxy;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.view.BaseActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class MenuList {

	protected List<HomeMenuItem> mResultList = null;
    protected int mPlatformType = -1;
    protected int mRomType = -1;
    protected String mCurrentProduct;
    /**
     * Field initializers run before the constructor body, so this object is set when the
     * constructor reads from it.
     */
    private Compate mCompateMgr = CompateMgr.getCompate("compate_type");      

	public MenuList() {
		mPlatformType = mCompateMgr.getPlatformType();
        mRomType = mCompateMgr.getRomType();
        mCurrentProduct = mCompateMgr.getProductName();
	}
	
	public List<HomeMenuItem> getMenuList() {
		if(mResultList == null || mResultList.isEmpty()){
			return mResultList;
		}
		return mResultList;
	}
	
	/**
	 * Returns null, not an empty list, for null or empty input; both overloads keep the input
	 * order.
	 */
	protected List<HomeMenuItem> wrappMenuList(String[] array) {
		List<HomeMenuItem> list = null;
		if (array != null && array.length > 0) {
			list = new ArrayList<HomeMenuItem>();
			for (String className : array) {                
                list.add(wrappItem(className));
			}
		}
		return list;
	}
	
	protected List<HomeMenuItem> wrappMenuList(List<String> arrayList) {
		List<HomeMenuItem> list = null;
		if (arrayList != null && arrayList.size() > 0) {
			list = new ArrayList<HomeMenuItem>();
			for (String className : arrayList) {
				list.add(wrappItem(className));
			}
		}
		return list;
	}
	
	protected HomeMenuItem wrappItem(String className) {
		return wrappItem(className, -1);
	}
	
	/**
	 * A result of -1 is the same value HomeMenuList gives an item whose stored char is 'n'.
	 */
	protected HomeMenuItem wrappItem(String className, int result) {
		HomeMenuItem item = new HomeMenuItem();
		item.className = className;
		item.result = result;
		item.title = getTitle(className);
		return item;
	}
	
	/**
	 * An instance is created, so the class needs a public no-argument constructor. A BaseActivity
	 * without a public getTitle(Context) is named by its getDescription; any other Activity has
	 * getTitle(Context) called with a null receiver, so that method must be static; an IProxy is
	 * asked directly. Reflection errors are logged and leave the title as "".
	 */
	private String getTitle(String className) {
		Context context = CitApplication.getApp();
		String summary = "";
		if (TextUtils.isEmpty(className)) {
			return summary;
		}

		try {
			Class<?> testClass = Class.forName(className);
			Object obj = testClass.newInstance();
			if (obj instanceof BaseActivity && !hasStaticTitle(testClass)) {
				// The newer screens name themselves only through their description.
				summary = ((BaseActivity) obj).getDescription();
			} else if (obj instanceof Activity) {
				if (testClass != null) {
					Class<?>[] parameterTypes = new Class<?>[] {Context.class };
					Method m = testClass.getMethod("getTitle", parameterTypes);
					summary = m.invoke(null, context).toString();
				}
			} else if (obj instanceof IProxy) {
				IProxy proxy = (IProxy) obj;
				summary = proxy.getTitle(context);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		return summary;
	}

	/**
	 * True when the class or a superclass declares a public getTitle taking a Context.
	 */
	private static boolean hasStaticTitle(Class<?> testClass) {
		try {
			testClass.getMethod("getTitle", Context.class);
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}
}
