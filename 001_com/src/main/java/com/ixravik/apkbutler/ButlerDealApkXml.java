/*
 * Builds XML descriptions of the device and its installed apps, saves app icons as PNGs in the
 * app's private files directory, and starts apps by label and package. setCanLaunchAppXml reads
 * the launcher activities, sorts them with the newest install first and pairs each one with its
 * PackageInfo. It writes post.xml and fills mAppMap, which lanuchApp then reads to pick an
 * activity; lanuchApp rebuilds the map when it is empty. setUninstallXml writes uninstallpost.xml,
 * listing the installed apps that are not system apps and not excluded. getDeviceInfo returns
 * device XML as a string that points at post.xml. Both XML writers end in writeFileToLocalXml.
 */
package com.ixravik.apkbutler;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixravik.data.WkdDeviceInfo;
import com.ixravik.utils.WkdApkTools;
import com.tencent.stat.StatService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ButlerDealApkXml
{
    //启动app
    private Map<String, String> mAppMap = new LinkedHashMap<String, String>();
    
    /**
     * Counts resolved launcher activities, not packages, so a package with two launcher activities
     * counts twice. getDeviceInfo reports this number as apknum.
     */
    public int getTotalApkNum(Context context)
    {
        Intent launcherIntent = new Intent();
        launcherIntent.setAction("android.intent.action.MAIN");
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> resolveList = context.getPackageManager().queryIntentActivities(launcherIntent, PackageManager.GET_INTENT_FILTERS);
        return resolveList.size();
    }
    /**
     * Writes post.xml with one entry per launchable package, marked with open 1. It then appends
     * home-screen apps that are not yet listed, with open 2 and empty icon and version fields.
     * Last, it adds a fixed package entry when that package is installed. Every call also refills
     * mAppMap and saves any icons that are missing.
     */
    public void setCanLaunchAppXml(Context context)
    {
        String appXml = "<?xml version='1.0' encoding='UTF-8' ?><applist>";
        
        Intent launcherIntent = new Intent();
        launcherIntent.setAction("android.intent.action.MAIN");
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveList = pm.queryIntentActivities(launcherIntent, PackageManager.GET_INTENT_FILTERS);
        
        List<PackageInfo> allPackageList = pm.getInstalledPackages(PackageManager.GET_INTENT_FILTERS);
         
        // If the sort throws, the method returns before anything is written, so the old post.xml
        // and mAppMap stay as they were.
        try {
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            // Sorts by firstInstallTime with the newest first. For example, A installed at 2000
            // and B at 1000 compare to -1, so A comes first. That order decides both the order of
            // entries in post.xml and the order in which keys go into mAppMap.
            Collections.sort(resolveList, new InstallTimeComparator(pm, resolveList));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        // Holds one PackageInfo for each resolve entry whose package is found, in resolveList
        // order. A package with several launcher activities therefore appears once per activity.
        List<PackageInfo> packageList = getNeedPackageList(resolveList, allPackageList);
        if((packageList == null) || (packageList.size() <= 0)) return;
        
        // When some resolve entries had no matching package, resolveList is rebuilt from
        // packageList by taking the first resolve entry for each package. Indexes line up again,
        // but a package with two launcher activities then yields its first activity twice.
        if(resolveList.size() != packageList.size())
        {
        	resolveList = getNeedResolveList(resolveList,packageList);
        }
        int len ;
        // len is the smaller of the two sizes, because the loop reads resolveList.get(i) and
        // packageList.get(i) together.
        if(resolveList.size() <= packageList.size())
        {
        	len = resolveList.size();
        }
        else
        {
        	len = packageList.size();
        }
        for (int i = 0; i < len; i++)
        {
        	String activityName = resolveList.get(i).activityInfo.name;
            String pkgName = resolveList.get(i).activityInfo.packageName;
            String appLabel = (String)resolveList.get(i).loadLabel(pm); 
            String isSystemApp;
            // isSystemApp is "1" when FLAG_SYSTEM is set and "0" otherwise.
            if((packageList.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
            {
            	isSystemApp = "0";
            }
            else
            {
            	isSystemApp = "1";
            }
            
            // These defaults, "" and 0, stay in place if reading the version throws.
            String versionName = "";
            int versionCode = 0;
            try {
				versionName = packageList.get(i).versionName;
				versionCode = packageList.get(i).versionCode;
			} catch (Exception e) {
				e.printStackTrace();
				StatService.reportException(context, e);
			}
			
			// If loadIcon throws, icon stays null. convertDrawable2BitmapByCanvas then throws on
			// it, and the catch below skips saving the icon.
			Drawable icon = null;
			try {
				icon =  resolveList.get(i).loadIcon(pm);
			} catch (Exception e) {
				e.printStackTrace();
				StatService.reportException(context, e);
			}
			// For example, label "Clock" and package "com.example.clock" give the key
			// "Clockcom.example.clock". lanuchApp must build exactly the same string to find it.
			mAppMap.put(appLabel + pkgName, activityName);
                   
            Bitmap bm = null;
            String iconName = pkgName + ".png";
            File file = new File(context.getFilesDir() + "/" + iconName );
            // An existing PNG is kept, so each package's icon file is written only the first time
            // it is missing.
            if (!file.exists())
            {
                try {

                    bm = convertDrawable2BitmapByCanvas(icon);
                    saveMyBitmap(iconName, bm ,context);
                   
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            
            // Labels containing '&' are left out; other labels are escaped for the XML. A package
            // with several launcher activities is listed only once, but its label and activity are
            // still recorded in mAppMap and its icon is still saved.
            if (appLabel.contains("&") || appXml.contains("<pkgname>" + pkgName +"</pkgname>")) continue;
            
            // Only the label goes through htmlEncode. The package name, version and icon path are
            // inserted as they are.
            appXml += "<app>"
                            +"<appname>" + TextUtils.htmlEncode(appLabel) + "</appname>"
                            +"<iconlink>" + context.getFilesDir()+"/"+iconName + "</iconlink>"
                            +"<pkgname>" + pkgName + "</pkgname>"
                            +"<version>" + versionName + "</version>"
                            +"<versioncode>" + versionCode + "</versioncode>"
                            +"<open>" + "1" + "</open>"
                            +"<systemapp>" + isSystemApp + "</systemapp>"
                            + "</app>";          
        }
        
        // Returns a list only when an in-use home app can be identified, and null otherwise.
        List<ButlerLauncherInfo> defaultMan = getLocalLauncherList(null,context);
        if(defaultMan != null)
        {
        	for(ButlerLauncherInfo ms:defaultMan)
        	{
        		// The check runs against the whole XML text. A package name that appears anywhere
        		// in it, even inside a longer package name, is skipped.
        		if(!appXml.contains((ms.GetPackageName())))
        		{
        			appXml += "<app>"
                                    +"<appname>"+ms.GetName()+"</appname>"
                                    +"<iconlink></iconlink>"
                                    +"<pkgname>"+ms.GetPackageName()+"</pkgname>"
                                    +"<version></version>"
                                    +"<versioncode></versioncode>"
                                    +"<open>2</open>"
                                    +"<systemapp>1</systemapp>"+ "</app>";
        		}
        	}
        }
        
        // This entry is appended whenever the package is installed, without checking whether it is
        // already listed.
        if(isPkgInstalled(context, "com.selnolix.ie"))
        {
        	appXml += "<app>"
                            +"<appname>直播互动</appname>"
                            +"<iconlink></iconlink>"
                            +"<pkgname>com.selnolix.ie</pkgname>"
                            +"<version></version>"
                            +"<versioncode></versioncode>"
                            +"<open>2</open>"
                            +"<systemapp>1</systemapp>"+ "</app>";
        }
        
        appXml += "</applist>";
        // post.xml is written once, after all entries are built, and replaces the earlier file.
        writeFileToLocalXml(context,appXml,"post.xml");
    }
    
    /**
     * Returns the same path that setUninstallXml writes to. It does not check that the file
     * exists.
     */
    public String getUninstallXmlAddress(Context context)
    {
        return context.getFilesDir() + "/uninstallpost.xml";
    }
    /**
     * synchronized makes concurrent calls on one instance run one at a time, so they do not
     * interleave while writing uninstallpost.xml.
     */
    public synchronized void setUninstallXml(Context context)
    {
        StringBuffer uninstallInfo =new StringBuffer();
        uninstallInfo.append("<apkinfo>");
        
        PackageManager pm = context.getPackageManager();
        
        // GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled but still have a
        // data directory. Both lists are requested with the same flag so their contents
        // correspond.
        List<ApplicationInfo> allAppList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<PackageInfo> allPackageList = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<PackageInfo> packageList = getNeedUninstallList(allAppList, allPackageList);
        // The mismatch is only reported. packageList follows allAppList's order, so the loop below
        // pairs them by index i; the rows stay aligned only while every app has its package.
        if(allAppList.size() != packageList.size())
        {
            StatService.trackCustomEvent(context, "UninstallException", "model:"+Build.MODEL+"$"+allAppList.size()+"$"+allPackageList.size());
        }
        
        // When no package matched, the method returns without writing, so any earlier
        // uninstallpost.xml stays unchanged.
        if((packageList == null) || (packageList.size() <= 0)) return;
        
        int len;
        if(allAppList.size() <= packageList.size())
        {
            len = allAppList.size();
        }
        else
        {
            len = packageList.size();
        }
        
        for (int i = 0; i < len; i++)
        {
            // Skips apps with FLAG_SYSTEM and packages that match these fixed names or name
            // fragments.
            if (allAppList.get(i).packageName.contains("obdano")
             || allAppList.get(i).packageName.equals("com.bftv.service.virtualkey")
              || allAppList.get(i).packageName.contains("kkmultiscreen")  
               || allAppList.get(i).packageName.contains("jackpal.androidterm")
                || (allAppList.get(i).flags & ApplicationInfo.FLAG_SYSTEM) != 0)
            {
                continue;
            }
            
            // isTrusted reads the trusted-list file again for every app checked here.
            if(isTrusted(allAppList.get(i).packageName))
            {
                continue;
            }
            
            // Unlike post.xml, this path always saves the icon, replacing any existing PNG. If
            // icon conversion throws, the app is left out and the loop goes on.
            try {
               Bitmap bj =  convertDrawable2BitmapByCanvas(pm.getApplicationIcon(allAppList.get(i)));
               
               String iconName = allAppList.get(i).packageName + ".png";
               saveMyBitmap(iconName,bj,context);
               uninstallInfo.append("<apk>");
               uninstallInfo.append("<id></id>");
               uninstallInfo.append("<pkgName>"+allAppList.get(i).packageName+"</pkgName>");
               uninstallInfo.append("<displayName>"+TextUtils.htmlEncode(pm.getApplicationLabel(allAppList.get(i)).toString())+"</displayName>");
               // pkgSize is the byte length of the base APK at sourceDir. File.length returns 0
               // when that file cannot be read.
               uninstallInfo.append("<pkgSize>"+new File(allAppList.get(i).sourceDir).length()+"</pkgSize>");
               uninstallInfo.append("<versionCode>"+packageList.get(i).versionCode+"</versionCode>");
               uninstallInfo.append("<versionName>"+packageList.get(i).versionName+"</versionName>");
               uninstallInfo.append("<iconLink>"+context.getFilesDir()+"/"+iconName+"</iconLink>");
               uninstallInfo.append("<apkpath></apkpath>");
               uninstallInfo.append("</apk>");
            } catch (Exception e) {
                e.printStackTrace();
            }                
        }
       
        uninstallInfo.append("</apkinfo>");
        writeFileToLocalXml(context,uninstallInfo.toString(),"uninstallpost.xml");
    }    
    
    /**
     * Returns the XML without writing it anywhere. Each call queries package, memory and storage
     * information again.
     */
    public String getDeviceInfo(Context mContext)
    {
        
       
       String deviceXML = "<deviceinfo>";
       deviceXML += "<name>" + android.os.Build.MODEL + "</name>";
       deviceXML += "<cpu>" + android.os.Build.CPU_ABI + "</cpu>";
       deviceXML += "<memery>" + getMemeroy() + "</memery>";
       deviceXML += "<screen_size>" + "</screen_size>";
       // Converts bytes to GiB and keeps the first three characters. For example, 4,000,000,000
       // bytes is 3.725... GiB, which becomes "3.7G". Double.toString always gives at least three
       // characters, as in "0.0", so the substring stays in range.
       deviceXML += "<external_size>" + Double.toString((getAvailableInternalMemorySize()) /(1024.0 * 1024.0 * 1024.0)).substring(0, 3) + "G" + "</external_size>";
       deviceXML += "<resolution>" + getPixels(mContext) + "</resolution>";
       deviceXML += "<system>" + android.os.Build.VERSION.RELEASE + "</system>";
       deviceXML += "<httpport>" + WkdDeviceInfo.getHttpServerPort(mContext) + "</httpport>";
       // tvpath only names the post.xml location; it does not create the file. The file exists
       // only after setCanLaunchAppXml has run.
       deviceXML += "<tvpath>" + mContext.getFilesDir() + "/post.xml" + "</tvpath>";
       deviceXML += "<apknum>" + getTotalApkNum(mContext) + "</apknum>";
       deviceXML += "</deviceinfo>";
       return deviceXML;
    }
    
    /**
     * AppName plus PackageName must match the key built in setCanLaunchAppXml. An empty map
     * triggers a full rebuild, which also rewrites post.xml and saves any missing icons. A key
     * that is not found falls back to WkdApkTools.launchApk. Failures to start the activity are
     * caught and ignored.
     */
    public void lanuchApp(String AppName, String PackageName,Context context)
    {
        String lanuchKey = AppName + PackageName;
        if(mAppMap.size() == 0)
            setCanLaunchAppXml(context);
        String appActivity = mAppMap.get(lanuchKey);
        if(appActivity == null || appActivity.equals(""))
        {  
            WkdApkTools.launchApk(PackageName, context); 
        }
        else
        {
            try {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        ComponentName cn = new ComponentName(PackageName, appActivity);
                        intent.setComponent(cn);
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                        // context that is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        if (intent != null) {
                                context.startActivity(intent);
                        }
            } catch (ActivityNotFoundException e) {
        
            } catch (Exception e) {
            }
        }
    }
    /**
     * Deletes only top-level entries in the files directory whose names contain "tmp_" anywhere,
     * not just at the start.
     */
    public void deleteTmpFiles(Context context)
    {
        File filesDir = context.getFilesDir();
        if (filesDir.isDirectory())
        {
            File[] files = filesDir.listFiles();
            for (File fileTemp : files)
            {
               if(fileTemp.getName().contains("tmp_"))
               {
                   fileTemp.delete();
               }
            }
        }
    }
    public void deleteAPK(Context context,String pkgName)
    {
        File filesDir = context.getFilesDir();
        if (filesDir.isDirectory())
        {
            File[] files = filesDir.listFiles();
            for (File fileTemp : files)
            {
               // Any APK whose name merely contains pkgName is deleted, including those of
               // packages whose names extend it.
               if(fileTemp.getName().contains(pkgName) && fileTemp.getName().endsWith(".apk"))
               {
                   fileTemp.delete();
               }
            }
        }
    }
    /**
     * Nested scan that keeps the first match for each resolve entry. Resolve entries with no
     * matching package are dropped, so the result is never longer than resolveInfos.
     */
    private List<PackageInfo> getNeedPackageList(List<ResolveInfo> resolveInfos,List<PackageInfo> packageInfos)
    {
    	List<PackageInfo> needPackageInfo = new ArrayList<PackageInfo>();
    	for(int i = 0;i < resolveInfos.size();i++)
    	{
    		for(int j = 0;j < packageInfos.size();j++)
    		{
    			if(resolveInfos.get(i).activityInfo.packageName.equals(packageInfos.get(j).packageName))
    			{
    				needPackageInfo.add(packageInfos.get(j));
    				break;
    			}
    		}
    	}
    	return needPackageInfo;
    }
    /**
     * The reverse pairing: for each package, it takes the first resolve entry with that package
     * name, in packageInfos order.
     */
    private List<ResolveInfo> getNeedResolveList(List<ResolveInfo> resolveInfos,List<PackageInfo> packageInfos)
    {
    	List<ResolveInfo> needResolveInfo = new ArrayList<ResolveInfo>();
    	for(int i = 0;i < packageInfos.size();i++)
    	{
    		for(int j = 0;j < resolveInfos.size();j++)
    		{
    			if(packageInfos.get(i).packageName.equals(resolveInfos.get(j).activityInfo.packageName))
    			{
    				
    				needResolveInfo.add(resolveInfos.get(j));
    				break;
    			}
    		}
    	}
    	
    	return needResolveInfo;
    }
    /**
     * Keeps the order of appInfos and logs each match. An app with no PackageInfo is simply left
     * out, which shifts the later positions.
     */
    private List<PackageInfo> getNeedUninstallList(List<ApplicationInfo> appInfos,List<PackageInfo> packageInfos)
    {
    	List<PackageInfo> needPackageInfo = new ArrayList<PackageInfo>();
    	for(int i = 0;i < appInfos.size();i++)
    	{
    		for(int j = 0;j < packageInfos.size();j++)
    		{
    			if(appInfos.get(i).packageName.equals(packageInfos.get(j).packageName))
    			{
                    Log.d("ApkInstallInfo","getNeedUninstallList:  "+packageInfos.get(j).packageName);
    				needPackageInfo.add(packageInfos.get(j));
    				break;
    			}
    		}
    	}
    	return needPackageInfo;
    }
    /**
     * The bitmap takes the drawable's intrinsic size. It uses ARGB_8888 unless the drawable
     * reports itself opaque, in which case it uses RGB_565. Bitmap.createBitmap throws for a width
     * or height of 0 or less, as with drawables that have no intrinsic size; callers catch that.
     */
    private Bitmap convertDrawable2BitmapByCanvas(Drawable drawable)
    {

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),

                drawable.getIntrinsicHeight(),

                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888

                        : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);

        // Without these bounds, draw would not know the area to fill, and the bitmap could stay
        // blank.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),

                drawable.getIntrinsicHeight());

        drawable.draw(canvas);

        return bitmap;

    }
    /**
     * bitName is a plain file name inside the files directory, and MODE_PRIVATE replaces any
     * existing file. PNG is lossless, so the quality value 100 has no effect.
     */
    private void saveMyBitmap(String bitName,Bitmap mBitmap,Context context) throws IOException{
        
        FileOutputStream fOut;
        try {

            // The stream is not closed if compress or flush throws.
            fOut = context.openFileOutput(bitName, Context.MODE_PRIVATE);
            
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }    
    }  
    
    /**
     * Finds every HOME activity and builds a ButlerLauncherInfo for each. It first tries a
     * preferred HOME activity, then running tasks, to find the one in use. That one is marked
     * MODE_FLAG_ONUSE, swapped to index 0 and given to dInfo when dInfo is non-null. It returns
     * null when any package lookup fails or when no in-use launcher is found.
     */
    private List<ButlerLauncherInfo> getLocalLauncherList(ButlerLauncherInfo dInfo,Context context)
    {
        List<ButlerLauncherInfo> list = new ArrayList<ButlerLauncherInfo>();
       
        PackageManager pm = context.getPackageManager();
        Intent it = new Intent("android.intent.action.MAIN");
        it.addCategory("android.intent.category.HOME");
        List<ResolveInfo> ra = pm.queryIntentActivities(it, 0);
        
        int i;
        for(i=0;i<ra.size();i++)
        {
            ButlerLauncherInfo linfoData = new ButlerLauncherInfo();
            ActivityInfo ai=ra.get(i).activityInfo;
            String packageName=ai.packageName;

            PackageInfo pakinfo;
            try {
                pakinfo = pm.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            String version = pakinfo.versionName;
            int verCode = pakinfo.versionCode;
            
            linfoData.SetName(pakinfo.applicationInfo.loadLabel(pm).toString());
            linfoData.SetPackageName(packageName);
            linfoData.SetVersion(version);
            linfoData.SetVersionCode(verCode);
            list.add(linfoData);
        }    
        if(list.size()>0)
        {
            List<IntentFilter> intentList = new ArrayList<IntentFilter>();
            List<ComponentName> cnList = new ArrayList<ComponentName>();
            // Passing null for the package returns the preferred activities of all packages. Entry
            // i in intentList belongs to entry i in cnList.
            pm.getPreferredActivities(intentList, cnList, null);
            if(cnList != null && cnList.size() > 0)
            {
                for(i = 0;i < cnList.size();i++)
                {
                    IntentFilter dhIF = intentList.get(i);
                    // Only filters for MAIN, HOME and DEFAULT count, because that is how a chosen
                    // default home screen is recorded.
                    if (dhIF.hasAction(Intent.ACTION_MAIN) && dhIF.hasCategory(Intent.CATEGORY_HOME) && 
                            dhIF.hasCategory(Intent.CATEGORY_DEFAULT)) {
                      
                        for(int j=0;j<list.size();j++)
                        {
                            if(list.get(j).GetPackageName().equals(cnList.get(i).getPackageName()))
                            {
                                list.get(j).SetMode(ButlerLauncherInfo.MODE_FLAG_ONUSE);
                                ButlerLauncherInfo temp = list.get(j);
                                // Swap example: if the in-use launcher is at index 2, entries 0
                                // and 2 change places and the rest keep their positions.
                                list.set(j, list.get(0));
                                list.set(0, temp);
                                if(dInfo != null)
                                    dInfo.SetLauncherInfo(list.get(0));
                                return list;
                            }
                        }
                    } 
                }
            }
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
            // Reads at most 20 tasks. From Android 5.0 on, this call is restricted and may return
            // only the caller's own tasks.
            List<ActivityManager.RunningTaskInfo> RunningTaskList = manager.getRunningTasks(20); 
            // The outer loop is over launchers, so the first launcher in list order that matches
            // any task's base or top activity wins.
            for(int j=0;j<list.size();j++)
            {
                for (ActivityManager.RunningTaskInfo task : RunningTaskList) 
                { 
                    if(list.get(j).GetPackageName().equals(task.baseActivity.getPackageName())
                            || list.get(j).GetPackageName().equals(task.topActivity.getPackageName()))
                    {
                        list.get(j).SetMode(ButlerLauncherInfo.MODE_FLAG_ONUSE);
                        ButlerLauncherInfo temp = list.get(j);
                        list.set(j, list.get(0));
                        list.set(0, temp);
                        if(dInfo != null)
                            dInfo.SetLauncherInfo(list.get(0));
                        return list;
                    }
                } 
            }
        }
        return null;
    }
    /**
     * Raw Comparator over ResolveInfo. It orders entries by firstInstallTime, with later installs
     * first.
     */
    private class InstallTimeComparator implements Comparator {
        private PackageManager packageManager;
        List apps ;
        InstallTimeComparator(PackageManager pm, List apps) {
            packageManager = pm;
            this.apps = apps;
        }
        /**
         * Returns 0 when the installs are at the same time or when either package lookup throws.
         * Such pairs keep no defined order between them.
         */
        public int compare(Object a, Object b) {
            int i = 0;
            String packageNameA = null;
            String packageNameB = null;
            if (a instanceof ResolveInfo && b instanceof ResolveInfo) {
                ResolveInfo ra = (ResolveInfo) a;
                ResolveInfo rb = (ResolveInfo) b;
                packageNameA = ra.activityInfo.applicationInfo.packageName;
                packageNameB = rb.activityInfo.applicationInfo.packageName;
            }
            try {
                
                long firstInstallTimeA = packageManager.getPackageInfo(packageNameA, 0).firstInstallTime;
                long firstInstallTimeB = packageManager.getPackageInfo(packageNameB, 0).firstInstallTime;
                if (firstInstallTimeA == firstInstallTimeB) {
                    i = 0;
                } else if (firstInstallTimeA > firstInstallTimeB) {
                    i = -1;
                } else {
                    i = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return i;
        }
    }

    /**
     * Returns true only when getPackageInfo finds the package. NameNotFoundException means it is
     * not installed.
     */
    private boolean isPkgInstalled(Context context,String pkgName) {
        PackageInfo hasInstalled = null;
        try {
            hasInstalled = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return hasInstalled != null;
    }
    
    /**
     * Exact, case-sensitive match against the names read from the trusted-list file.
     */
    private boolean isTrusted(String packageName)
    {
    	List<String> trustedList = initTrustedList();
    	for(int i = 0;i < trustedList.size();i++)
    	{
    	    if(trustedList.get(i).equals(packageName))
    	        return true;
    	}
    	return false;
    }
    
    /**
     * Reads one package name per line. pos is advanced by the line length plus one newline, so
     * this assumes single-byte characters and '\n' endings. readLine returns null only at end of
     * file, which the pos < len test is meant to stop before.
     */
    private List<String> initTrustedList()
    {
        List<String> list = new ArrayList<String>();
        String str = "/data/misc/selnolix/selnolix_mguard_trusted.dat";
        // A missing file is ignored silently and leaves the list empty, so no package counts as
        // trusted.
        try (RandomAccessFile raf = new RandomAccessFile(str,"r")) {
            long len = raf.length();
            long pos = 0;
            while(pos < len)
            {
                String temp = raf.readLine();
                // For example, the line "com.a.b" has 7 characters, so pos advances by 8 to the
                // start of the next line.
                pos += temp.length() + 1;
                raf.seek(pos);
                list.add(temp);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        		e.printStackTrace();
        }
        return list;
    }
    /**
     * Copies the UTF-8 bytes into the file in chunks of up to 1024 bytes; 2500 bytes are written
     * as 1024, 1024 and 452. Errors are only printed, so callers cannot tell whether the write
     * succeeded.
     */
    private void writeFileToLocalXml(Context context,String info,String xmlName)
    {
        FileOutputStream fos = null;
        ByteArrayInputStream bas = null;
        BufferedInputStream bis = null;
        try {

             // The XML replaces the previous contents. A failed write can leave a partial file.
             fos = context.openFileOutput(xmlName, Context.MODE_PRIVATE);
             bas = new ByteArrayInputStream(
                     info.getBytes("utf-8")); 
             bis = new BufferedInputStream(
                     bas);
             byte[] bt = new byte[1024];
             int readBytes;
             while ((readBytes = bis.read(bt)) != -1) {
                 fos.write(bt, 0, readBytes);
             }
             fos.flush();
            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            // All three streams are closed here. If closing fos throws, the byte streams are not
            // closed, which matters little because they hold only memory.
            try {
                if(fos != null)
                    fos.close();
                if(bas != null)
                    bas.close();
                if(bis != null)
                    bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Reads /proc/meminfo up to the first line containing MemTotal. For example, "MemTotal:
     * 2048000 kB" splits on ':' into two parts and returns "2048000 kB". If the value contains
     * ';', its last character is cut off. A line that does not split into exactly two parts gives
     * a fixed marker string.
     */
    private String getMemeroy()
    {
        String str = "";
        FileInputStream fis;
        try {
            fis = new FileInputStream("/proc/meminfo");
            BufferedReader bis = new BufferedReader(new InputStreamReader(fis), 8192);
            while (bis != null) {
                str = bis.readLine();
                if(str == null || str.contains("MemTotal"))
                    break;
            }
        } catch (FileNotFoundException e) {
        		e.printStackTrace();
        } catch (IOException e) {
        		e.printStackTrace();
        }

        String[] arr = str.split(":");
        if (arr.length == 2) {
            if (arr[1].trim().contains(";")) {
                return arr[1].trim().substring(0, arr[1].trim().length() - 1);
            }
            return arr[1].trim();
        } else {
            return "SELNOLIX_TV";
        }
    }
    /**

     * 获取手机内部可用存储空间大小

     */

     private long getAvailableInternalMemorySize() {

         // Measures the data partition, which is the storage that holds app data.
         File path = Environment.getDataDirectory();

         StatFs stat = new StatFs(path.getPath());

         long blockSize = stat.getBlockSize();

         long availableBlocks = stat.getAvailableBlocks();

         // Counts only blocks available to apps. For example, 1,000,000 blocks of 4096 bytes give
         // 4,096,000,000. Because blockSize is a long, the product is computed in long arithmetic.
         return availableBlocks * blockSize;

     }
     private String getPixels(Context mContext){ 
         
         DisplayMetrics dm = mContext.getResources().getDisplayMetrics(); 
         int panelWidth = dm.widthPixels; 
         int panelHeight = dm.heightPixels; 
         // Gives "width*height", for example "1920*1080", from the display metrics of the current
         // configuration.
         return panelWidth+"*"+panelHeight;
  } 
}
