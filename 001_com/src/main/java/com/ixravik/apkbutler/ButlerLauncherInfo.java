/*
 * Mutable holder for one launcher app's name, version, version code, package, mode and preview
 * picture path. A copy constructor and SetLauncherInfo copy all six fields from another instance.
 * Mode starts as MODE_FLAG_INSTALLED, and MODE_FLAG_ONUSE can only be set through SetMode.
 */
package com.ixravik.apkbutler;

public class ButlerLauncherInfo {

	public final static int MODE_FLAG_ONUSE     = 0x2003;
	public final static int MODE_FLAG_INSTALLED = 0x2004;
	
	private String Name = null;
	private String Version = null;
	/**
	 * -1 marks a version code that has not been set.
	 */
	private int    VersionCode = -1;
	private String PackageName = null;
	private int    Mode = 0;
	private String PreViewPicPath = null;

	public ButlerLauncherInfo()
	{
		Name = null;
		Version = null;
		VersionCode = -1;
		PackageName = null;
		Mode = MODE_FLAG_INSTALLED; // default be installed
		PreViewPicPath = null;
	}

	/**
	 * L must be non-null. The strings are shared by reference, which is harmless because String is
	 * immutable.
	 */
	public ButlerLauncherInfo(ButlerLauncherInfo L)
	{
		Name = L.GetName();
		Version = L.GetVersion();
		VersionCode = L.GetVersionCode();
		PackageName = L.GetPackageName();
		Mode = L.GetMode();
		PreViewPicPath=L.GetPreViewPicPath();

	}
	/**
	 * Overwrites every field of this instance from L, in the same way as the copy constructor.
	 */
	public void SetLauncherInfo(ButlerLauncherInfo L)
	{
		Name = L.GetName();
		Version = L.GetVersion();
		VersionCode = L.GetVersionCode();
		PackageName = L.GetPackageName();
		Mode = L.GetMode();
		PreViewPicPath=L.GetPreViewPicPath();

	}
	public String GetName()
	{
		return Name;
	}
	public String GetVersion()
	{
		return Version;
	}
	public int GetVersionCode()
	{
		return VersionCode;
	}
	public String GetPackageName()
	{
		return PackageName;
	}
	public int GetMode()
	{
		return Mode;
	}
	public String GetPreViewPicPath()
	{
		return PreViewPicPath;
	}

	public void SetName(String name)
	{
		Name = name;
	}
	public void SetVersion(String version)
	{
		Version   = version;
	}
	public void SetVersionCode(int versioncode)
	{
		VersionCode  = versioncode;
	}
	public void SetPackageName(String packagename)
	{
		PackageName = packagename;
	}
	public void SetMode(int mode)
	{
		Mode = mode;
	}
	public void SetPreViewPicPath(String path)
	{
		PreViewPicPath = path;
	}
}
