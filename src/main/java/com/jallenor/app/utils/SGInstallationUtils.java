/*
 * Static helpers that query the PackageManager through the context from
 * SGApplication.getContext(). They report whether this app sits on external storage, whether a
 * given package or the Play Store is installed, and which packages handle the home intent. Each
 * call asks the PackageManager afresh and keeps no state.
 */
package com.jallenor.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;

import com.jallenor.app.framework.SGApplication;

import java.util.ArrayList;
import java.util.List;

public class SGInstallationUtils {
    
	/**
	 * Package name looked up to detect the Play Store; a label equal to APPINFO_LABEL_MARKET is
	 * treated as not installed.
	 */
	private static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending"; 
	private static final String APPINFO_LABEL_MARKET = "Market"; 
	
    /**
     * 当前应用是否安装在SDCard
     */
    public static boolean isInstalledOnSdCard() {
        final Context mainContext = SGApplication.getContext();
        // From API 8 on, the install flag is read directly; if the app's own package is not found,
        // control falls through to the path heuristic below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            PackageManager pm = mainContext.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(mainContext.getPackageName(), 0);
                ApplicationInfo ai = pi.applicationInfo;
            	return (ApplicationInfo.FLAG_EXTERNAL_STORAGE & ai.flags) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
			} catch (PackageManager.NameNotFoundException e) {
			}
        }

        // Path heuristic: a files dir of /data/data/<pkg>/files gives false, one under /mnt/ or
        // the external storage root gives true, and any throwable gives false.
        try {
            final String filesDir = mainContext.getFilesDir().getAbsolutePath();
            
            // internal storage lives under /data/
            if (filesDir.startsWith("/data/")) { return false; }

            // if files stored on a mounted sdcard path
            // we think we are installed on sdcard
            if (filesDir.contains("/mnt/") || filesDir.contains(Environment.getExternalStorageDirectory().getPath())) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
    }
    
    /**
     * 判断一个应用是否安装
     */
	public static boolean isAppInstalled(String pkgname){
		final PackageManager pm = SGApplication.getContext().getPackageManager();
		boolean installed =false;
		// Scans every installed package, including ones uninstalled with their data kept, and
		// compares names case-insensitively; an empty list yields false.
		List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		int size = packages.size();
		for(int i = 0; i < size; i++) {  
			PackageInfo packageInfo = packages.get(i);
			if(packageInfo.packageName.equalsIgnoreCase(pkgname)) 
			{
				installed = true ;
				break ;
			}
		}
		
		return installed;	
	}
	
	
	/**
	 * 获取系统默认Launcher包名 
	 */
	static String getDefaultLauncherPkgName(){   
		String pkgName = null;
		final Intent intent = new Intent();   
		intent.setAction(Intent.ACTION_MAIN);   
		intent.addCategory(Intent.CATEGORY_HOME);   
		PackageManager pm = SGApplication.getContext().getPackageManager();
		// The method returns null when no activity resolves the home intent.
		final ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
		if(null != resolveInfo){
			pkgName = resolveInfo.activityInfo.packageName;
		}
		return pkgName;   
	}
	
	/**
	 * 获取手机中安装的所有 Launcher App包名 
	 */
	static List<String> getAllLauncherPkgNames(){
		List<String> pkgnames = new ArrayList<String>();
		
		final String defaultPkgName = getDefaultLauncherPkgName();
		// A default resolved to the package "android" is taken as no single chosen launcher, so
		// the full list of home activities is returned instead; otherwise the list holds just the
		// default.
		if(!defaultPkgName.equalsIgnoreCase("android"))
		{
			pkgnames.add(defaultPkgName);
			return pkgnames ;
		}
		
		final Intent intent = new Intent();   
		intent.setAction(Intent.ACTION_MAIN);   
		intent.addCategory(Intent.CATEGORY_HOME);   
		PackageManager pm = SGApplication.getContext().getPackageManager();
		final List<ResolveInfo> apps = pm.queryIntentActivities( intent, 0);

		if(null != apps)
		{
			final int nums = apps.size();
			for(int i = 0; i <nums; i++)
			{
				final ResolveInfo app = apps.get(i);
				pkgnames.add(app.activityInfo.packageName);
			}
		}
		
		return pkgnames;
	}
	
	/**
	 * Google Play是否已安装
	 */
	public static boolean isGooglePlayInstalled() {
		PackageManager pm = SGApplication.getContext().getPackageManager();
		boolean installed = false;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(GOOGLE_PLAY_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
			String appLabel = (String) packageInfo.applicationInfo.loadLabel(pm);
			// Installed only when the package exists and its label is not the literal Market
			// label; a missing package gives false.
			if (appLabel!=null && !appLabel.equals(APPINFO_LABEL_MARKET)) {
					installed = true;
			} else {
				installed = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		
		return installed;
    }

}
