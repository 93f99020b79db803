/*
 * Keeps a working folder under external storage, creating it on demand, and copies content a
 * picker returns into a file.
 */
package com.mellevia.tsg123.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SDCardUtil {
	private static String sdurl=Environment.getExternalStorageDirectory().getPath()+"/123tsg/";
	private static File file;
	public static String getSdurl() {
		File mfile=new File(sdurl);
		if(!mfile.exists())
			mfile.mkdirs();
		return sdurl;
	}
	public static void setSdurl(String sdurl) {
		SDCardUtil.sdurl = sdurl;
	}
	public static File getFile() {
		// With no file set, falls back to the folder path; a missing path is made as directories,
		// so a set file that does not exist becomes a folder.
		File mfile=file!=null?file:new File(sdurl);
		if(!mfile.exists())
			mfile.mkdirs();
		return mfile;
	}

	public static void setFile(File file) {
		SDCardUtil.file = file;
	}

	/**
	 * Copies the image a picker returned to path, which is then shown and uploaded.
	 */
	public static void copy(Context c, Uri uri, String path) {
		try {
			InputStream in = c.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(path);
			byte[] b = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at end of stream.
			for (int n; (n = in.read(b)) != -1;)
				out.write(b, 0, n);
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	

}
