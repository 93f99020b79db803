package com.mellevia.tsg123.util;

import android.os.Environment;

import java.io.File;

public class SDCardUtil {
	/**
	 * The path ends in "/", so callers can append a file name directly.
	 */
	private static String sdurl=Environment.getExternalStorageDirectory().getPath()+"/123tsg/";
	private static File file;
	public static String getSdurl() {
		// Creates the directory on every call if it is missing.
		File mfile=new File(sdurl);
		if(!mfile.exists())
			mfile.mkdirs();
		return sdurl;
	}
	public static void setSdurl(String sdurl) {
		SDCardUtil.sdurl = sdurl;
	}
	public static File getFile() {
		File mfile=file!=null?file:new File(sdurl);
		if(!mfile.exists())
			mfile.mkdirs();
		return mfile;
	}

	public static void setFile(File file) {
		SDCardUtil.file = file;
	}
	
	

}
