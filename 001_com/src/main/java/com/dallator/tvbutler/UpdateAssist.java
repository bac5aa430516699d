/*
 * Decides which installed apps have newer versions on an update server and reports them as XML.
 * parseXML first reads the server reply into appinfo; getUpdateInfoXml then calls setAllAppsInfo,
 * which builds the launcher package list through getLocalAppPackageXml and records the installed
 * version of each listed package in localAppList. For each server record, isNeedUpdate finds the
 * matching local package and asks compareVersion whether the server version is newer, and each
 * such record becomes an apk element. parseXML must run before getUpdateInfoXml; otherwise records
 * is null and the output holds one apk element with empty fields.
 */
package com.dallator.tvbutler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class UpdateAssist {
    private Context mContext;
    /**
     * Cached launcher package list; null means not yet built, which is how setAllAppsInfo decides
     * to build it. Each getLocalAppPackageXml call rebuilds it from scratch.
     */
    String tvAppPkgXml = null;
    private UpdateAppInfo appinfo = new UpdateAppInfo();
    /**
     * Installed versions of launcher packages, filled by setAllAppsInfo and searched by
     * isNeedUpdate, which uses the first entry whose package name matches.
     */
    List<LocaleAppInfo> localAppList = new ArrayList<LocaleAppInfo>();

	public UpdateAssist(Context context) {
		mContext = context;
	}

    /**
     * Lists every activity that answers MAIN with the LAUNCHER category, newest install first, as
     * pkglist/pkg/pkgname elements. A package with several launcher activities appears once per
     * activity, and names are inserted without escaping.
     */
    public String getLocalAppPackageXml() {
        tvAppPkgXml = "<?xml version='1.0' encoding='UTF-8' ?><pkglist>";
        final Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> reApkInfoList = pm.queryIntentActivities(main, PackageManager.GET_INTENT_FILTERS);
        // Requests the legacy merge sort before sorting; as a system property the setting is
        // process-wide, not scoped to this sort.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(reApkInfoList, new InstallTimeComparator(pm, reApkInfoList));
        for (ResolveInfo reInfo : reApkInfoList) {
            String packageName = reInfo.activityInfo.packageName;
            tvAppPkgXml += "<pkg>" + "<pkgname>" + packageName+ "</pkgname>"
                    + "</pkg>" ;
        }
        tvAppPkgXml +="</pkglist>";
        return tvAppPkgXml;
    }
	
	/**
	 * Fills localAppList with the name, version name and version code of each installed package
	 * that appears in the launcher list, building that list first if needed. Entries are appended
	 * to whatever earlier calls added.
	 */
	private void setAllAppsInfo() {
        if(tvAppPkgXml==null) {
            getLocalAppPackageXml();
        }
		PackageManager packageManager = mContext.getPackageManager();
		final Intent main = new Intent(Intent.ACTION_MAIN, null);
		main.addCategory(Intent.CATEGORY_LAUNCHER);

        List<PackageInfo> packageList = packageManager.getInstalledPackages(PackageManager.GET_INTENT_FILTERS);
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // Sorting only sets the order of localAppList, newest install first; which packages are
        // kept depends on the contains check below.
        Collections.sort(packageList, new InstallTimeComparator(packageManager, packageList));
		for (PackageInfo pkgInfo : packageList) {
			// 遍历所有程序
			LocaleAppInfo myAppInfo = new LocaleAppInfo();
			String packageName = pkgInfo.packageName;
			String versionName = pkgInfo.versionName;
			int versionCode = pkgInfo.versionCode;
            // A substring test against the whole XML text, not an exact name match: an installed
            // package com.foo passes if the text holds com.foobar, and so does any name found
            // inside the tag text itself.
            if(tvAppPkgXml.contains(packageName)) {
                myAppInfo.setLocalPackageName(packageName);
                myAppInfo.setLocalVersionName(versionName);
                myAppInfo.setLocalVersionCode(versionCode);
                localAppList.add(myAppInfo);
            }
		}
	}

	/**
	 * Fills appinfo.records from the server XML. A field tag that comes before any "record" causes
	 * a NullPointerException, which ends parsing and keeps the records read so far. Other
	 * exceptions are printed and end parsing the same way.
	 */
	public void parseXML(String xml) {

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xml));
			int event = parser.getEventType();
			UpdateAppInfo.Record record = null;
			// A new list replaces any earlier records before the loop, so a parse that fails part
			// way leaves the records read up to that point.
			appinfo.records = new ArrayList<UpdateAppInfo.Record>();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
                    try {
                        String tag = parser.getName();
                        if ("successful".equals(tag)) {
                            // nextText returns the element's text and leaves the parser on its
                            // END_TAG, so the nextTag branch below runs only in other states.
                            String getvalue = parser.nextText();
                            Log.d("superskyupgrade", tag + " = " + getvalue);
                            if (!"yes".equals(getvalue)) {
                                appinfo.setSucceed(false);
                                // This break leaves only the switch, so parsing goes on to the
                                // later tags.
                                break;
                            } else {
                                if (parser.getEventType() != XmlPullParser.END_TAG) {
                                    parser.nextTag();
                                }
                            }
                        } else if ("serveraddr".equals(tag)) {
                            String getvalue = parser.nextText();
                            Log.d("superskyupgrade", tag + " = " + getvalue);
                            appinfo.setServeraddr(getvalue);
                            if (parser.getEventType() != XmlPullParser.END_TAG) {
                                parser.nextTag();
                            }
                        } else if ("record".equals(tag)) {
                            // The parser still sits on this START_TAG, so the check passes and the
                            // record joins the list before its fields arrive; later field tags
                            // write into this same object until the next record tag.
                            record = new UpdateAppInfo.Record();
                            if (parser.getEventType() != XmlPullParser.END_TAG) {
                            appinfo.records.add(record);
                            }
                        } else if ("appid".equals(tag)) {
                            String getvalue = parser.nextText();
                            Log.d("superskyupgrade", tag + " = " + getvalue);
                            record.setAppId(getvalue);
                            if (parser.getEventType() != XmlPullParser.END_TAG) {
                                parser.nextTag();
                            }
                        } else if ("appname".equals(tag)) {
                            String getvalue = parser.nextText();
                            Log.d("superskyupgrade", tag + " = " + getvalue);
                            record.setAppName(getvalue);
                            if (parser.getEventType() != XmlPullParser.END_TAG) {
                                parser.nextTag();
                            }
                        } else if ("version".equals(tag)) {
                            String getvalue = parser.nextText();
                            Log.d("superskyupgrade", tag + " = " + getvalue);
                            record.setVersionName(getvalue);
                            if (parser.getEventType() != XmlPullParser.END_TAG) {
                                parser.nextTag();
                            }
                        } else if ("code".equals(tag)) {
                            String getvalue = parser.nextText();
                            Log.d("superskyupgrade", tag + " = " + getvalue);
                            // Kept as text; isNeedUpdate converts it with Integer.valueOf later.
                            record.setVersionCode(getvalue);
                            if (parser.getEventType() != XmlPullParser.END_TAG) {
                                parser.nextTag();
                            }
                        } else if ("package".equals(tag)) {
                            String getvalue = parser.nextText();
                            Log.d("superskyupgrade", tag + " = " + getvalue);
                            record.setPackageName(getvalue);
                            if (parser.getEventType() != XmlPullParser.END_TAG) {
                                parser.nextTag();
                            }
                        } else if ("titlepic".equals(tag)) {
                            String getvalue = parser.nextText();
                            Log.d("superskyupgrade", tag + " = " + getvalue);
                            record.setTitlePic(getvalue);
                            if (parser.getEventType() != XmlPullParser.END_TAG) {
                                parser.nextTag();
                            }
                        } else if ("downloadurl".equals(tag)) {
                            String getvalue = parser.nextText();
                            Log.d("superskyupgrade", tag + " = " + getvalue);
                            record.setDownloadurl(getvalue);
                            if (parser.getEventType() != XmlPullParser.END_TAG) {
                                parser.nextTag();
                            }
                        } else if ("filesize".equals(tag)) {
                            String getvalue = parser.nextText();
                            Log.d("superskyupgrade", tag + " = " + getvalue);
                            record.setFilesize(getvalue);
                            if (parser.getEventType() != XmlPullParser.END_TAG) {
                                parser.nextTag();
                            }
                        } else if ("upgrade_type".equals(tag)) {
                            String getvalue = parser.nextText();
                            Log.d("superskyupgrade", tag + " = " + getvalue);
                            record.setUpgradetype(getvalue);
                            if (parser.getEventType() != XmlPullParser.END_TAG) {
                                parser.nextTag();
                            }
                        } else if ("update_date".equals(tag)) {
                            String getvalue = parser.nextText();
                            Log.d("superskyupgrade", tag + " = " + getvalue);
                            record.setUpdateDate(getvalue);
                            if (parser.getEventType() != XmlPullParser.END_TAG) {
                                parser.nextTag();
                            }
                        }
                    }catch (NullPointerException e) {
                        e.printStackTrace();
                        return;
                    }
                    break;
				default:
					break;
				}
                // An exception from next() ends parsing and keeps the records read so far.
                try {
                    event = parser.next();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
			}
				// Debug dump of every record, reached only when the loop ends at END_DOCUMENT.
				for (int i = 0; i < appinfo.records.size(); i++) {
					Log.d("superskyupgrade","else KKMultiscreen = ");
					Log.d("superskyupgrade","else KKMultiscreen = "+ appinfo.records.get(i).getPackageName());
                    Log.d("superskyupgrade","else KKMultiscreen = "+ appinfo.records.get(i).getDownloadurl());
					Log.d("superskyupgrade","else KKMultiscreen = "+ appinfo.records.get(i).getUpdateDate());
                    Log.d("superskyupgrade","else KKMultiscreen = "+ appinfo.records.get(i).getFilesize());
                    Log.d("superskyupgrade","else KKMultiscreen = "+ appinfo.records.get(i).getAppId());
                    Log.d("superskyupgrade","else KKMultiscreen = "+appinfo.records.get(i).getAppName());
                    Log.d("superskyupgrade","else KKMultiscreen = "+appinfo.records.get(i).getVersionCode());
                    Log.d("superskyupgrade","else KKMultiscreen = "+appinfo.records.get(i).getVersionName());
				}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when record updateAppIndex has a non-empty version name and version code,
	 * its package name matches a localAppList entry, and compareVersion rates the server version
	 * newer. Any exception, such as an index out of range, a null package or local version name,
	 * or a code that is not an integer, yields false.
	 */
	private boolean isNeedUpdate(int updateAppIndex) {
		String webPkgName ;
		String localPkgName ;
		String webVersionName ;
		String localVersionName ;
		int webVersionCode ;
		int localVerionCode;
        try{
		    //judge version data exist or not
            if((appinfo.records.get(updateAppIndex).getVersionName()==null)||
                (appinfo.records.get(updateAppIndex).getVersionCode() ==null)||
               (appinfo.records.get(updateAppIndex).getVersionName().length() == 0)||
               (appinfo.records.get(updateAppIndex).getVersionCode().length() == 0)) {
                return false;
            }
            //get newest package name and local app compare
            webPkgName = appinfo.records.get(updateAppIndex).getPackageName();
            for (int j = 0; j < localAppList.size(); j++) {
                localPkgName = localAppList.get(j).getLocalPackageName();
                // Only the first matching local entry is compared; the method returns from inside
                // the loop.
                if (webPkgName.equals(localPkgName)) {
                    webVersionName = appinfo.records.get(updateAppIndex).getVersionName();
                    localVersionName = localAppList.get(j).getLocalVersionName();
                    //get version code
                    webVersionCode = Integer.valueOf(appinfo.records.get(updateAppIndex).getVersionCode());
                    localVerionCode = localAppList.get(j).getLocalVersionCode();
                    return compareVersion(webVersionName, localVersionName, webVersionCode, localVerionCode);
                }
            }
        }
        catch (Exception e){
            return false;
        }
		return false;
	}

	/**
	 * Returns true when the web version is newer. Equal names defer to the codes. Otherwise
	 * hyphens become dots, both names split on dots and segments compare as integers, a missing
	 * segment counting as 0: web 1.2-3 against local 1.2 gives [1,2,3] against [1,2,0], and 3 > 0
	 * returns true; 1.10 against 1.9 gives 10 > 9, true. Names like 1.0 and 1 that compare equal
	 * fall through to the codes.
	 */
	public static boolean compareVersion(String webVersionName,String localVersionName,int webVersionCode,int localVersionCode)  {

		if (localVersionName.equals(webVersionName)) {
			return webVersionCode > localVersionCode;
		} else {
			if(webVersionName.contains("-")||(localVersionName).contains("-")){
				webVersionName = webVersionName.replaceAll("-", ".");
				localVersionName = localVersionName.replaceAll("-", ".");
			}
			// split drops trailing empty strings, but an inner empty or non-numeric segment, as in
			// 1..2 or 1.2b, throws NumberFormatException from Integer.valueOf to the caller.
			String[] webVersionNames = webVersionName.split("\\.");
			String[] localVersionNames = localVersionName.split("\\.");
			int webVersionNamesLength = webVersionNames.length;
			int localVersionNamesLength = localVersionNames.length;
			int maxLength = Math.max(webVersionNamesLength, localVersionNamesLength);
			int index = 0;
			while (index < maxLength) {
				int item1 = 0;
				int item2 = 0;
				if (index < webVersionNamesLength) {
					item1 = Integer.valueOf(webVersionNames[index]);
				}
				
				if (index < localVersionNamesLength) {
					item2 = Integer.valueOf(localVersionNames[index]);
				}
				
				if (item1 > item2) {
					return true;
				} else if (item1 < item2) {
					return false;
				}
				index++;
			}
		}
		
		// version names compare equal segment by segment, fall back to version code
		return webVersionCode > localVersionCode;
	}

	/**
	 * Rebuilds the local app list, then emits one apk element per record that isNeedUpdate
	 * accepts, inside apkinfo. Values are concatenated without escaping, and a null field prints
	 * as the text null.
	 */
	public String getUpdateInfoXml(){
		setAllAppsInfo();
		String reluts = "<apkinfo>";
		// records is null only when no parseXML call has reached the point where it creates the
		// list; an empty list gives an empty apkinfo element instead.
		if(appinfo.records!=null){
			for(int i=0;i<appinfo.records.size();i++){
				if(isNeedUpdate(i)){
					reluts += "<apk>";
					reluts += "<id>" + (appinfo.records.get(i).getAppId()) + "</id>";
					reluts += "<pkgName>" + (appinfo.records.get(i).getPackageName()) + "</pkgName>";
					reluts += "<displayName>" + (appinfo.records.get(i).getAppName() ) + "</displayName>";
					reluts += "<pkgSize>" + (appinfo.records.get(i).getFilesize() ) + "</pkgSize>";
					reluts += "<versionCode>" + (appinfo.records.get(i).getVersionCode() ) + "</versionCode>";
					reluts += "<versionName>" + (appinfo.records.get(i).getVersionName() ) + "</versionName>";
					reluts += "<upgradeType>" + (appinfo.records.get(i).getUpgradetype() ) + "</upgradeType>";
					// Links join serveraddr and the record path with a slash: serveraddr S and
					// downloadurl d/a.apk give S/d/a.apk. A null serveraddr gives null/d/a.apk.
					reluts += "<link>" + (appinfo.getServeraddr() + "/" + appinfo.records.get(i).getDownloadurl() ) + "</link>";
					reluts += "<iconLink>" + (appinfo.getServeraddr() + "/" + appinfo.records.get(i).getTitlePic() ) + "</iconLink>";
					reluts += "<date>" + (appinfo.records.get(i).getUpdateDate() ) + "</date>";
					reluts += "<apkpath></apkpath>";
					reluts += "</apk>"; 				
				}
			}
			reluts += "</apkinfo>";

		}else{
			reluts += "<apk>";
			reluts += "<id>" + ("") + "</id>";
			reluts += "<pkgName>" + ("") + "</pkgName>";
			reluts += "<displayName>" + ("") + "</displayName>";
			reluts += "<pkgSize>" + ("") + "</pkgSize>";
			reluts += "<versionCode>" + ("") + "</versionCode>";
			reluts += "<versionName>" + ("") + "</versionName>";
			reluts += "<upgradeType>" + ("") + "</upgradeType>";
			reluts += "<link>" + ("") + "</link>";
			reluts += "<iconLink>" + ("") + "</iconLink>";
			reluts += "<date>" + ("") + "</date>";
			reluts += "<apkpath></apkpath>";
			reluts += "</apk>";
			reluts += "</apkinfo>";
		}
		return reluts;
	}

    @SuppressLint("NewApi")
    private static class InstallTimeComparator implements Comparator {
        List mapps = null;
        private PackageManager mPackageManager;

        InstallTimeComparator(PackageManager pm, List apps) {
            mPackageManager = pm;
            mapps = apps;
        }

        @Override
        @SuppressLint("NewApi")
        public int compare(Object a, Object b) {
            long firstInstallTimeA = 0l;
            long firstInstallTimeB = 0l;
            String packageNameA = null;
            String packageNameB = null;

            // Dispatches on the runtime simple class name, so one comparator serves both the
            // PackageInfo and ResolveInfo lists; with any other type both names stay null.
            String className = a.getClass().getSimpleName();
            if (className.equals("PackageInfo")) {
                PackageInfo aPackageInfo = (PackageInfo) a;
                PackageInfo bPackageInfo = (PackageInfo) b;
                packageNameA = aPackageInfo.packageName;
                packageNameB = bPackageInfo.packageName;
            } else if (className.equals("ResolveInfo")) {
                ResolveInfo aPackageInfo = (ResolveInfo) a;
                ResolveInfo bPackageInfo = (ResolveInfo) b;
                packageNameA = aPackageInfo.activityInfo.applicationInfo.packageName;
                packageNameB = bPackageInfo.activityInfo.applicationInfo.packageName;
            }

            // 获取activity对应的应用安装时间
            try {
                // A failed lookup, such as a package that is no longer installed, is caught below
                // and the pair counts as equal.
                firstInstallTimeA = mPackageManager.getPackageInfo(packageNameA, 0).firstInstallTime;
                firstInstallTimeB = mPackageManager.getPackageInfo(packageNameB, 0).firstInstallTime;
                if(firstInstallTimeA != firstInstallTimeB) {
                    // The comparison is reversed so that a later install time sorts earlier.
                    return firstInstallTimeA > firstInstallTimeB ? -1 : 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 默认相同，做无变化处理
            return 0;
        }
    }
}
