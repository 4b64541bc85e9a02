/*
 * Reads a whole file into a String, writes a byte array to a named file, and lists the ".tmp"
 * files of a directory; all methods are static, log I/O failures under TAG and return null or
 * nothing instead of throwing.
 */
package com.sytetec.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class FileUtil {

	private static String TAG =  FileUtil.class.getName();
	
	public FileUtil() {
		
	}

	/**
	 * Copies the stream into memory in 1024-byte chunks and decodes it with the platform default
	 * charset; a missing or unreadable file is logged and yields null.
	 */
	public static String readFile(File file) {
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		
		try {
			fis = new FileInputStream(file);
			baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			
			int len = 0;
			while((len = fis.read(buf)) != -1){
				baos.write(buf,0,len);
			}
			
			return baos.toString();
		} catch (IOException ex){
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			// Both streams are closed in finally, so the file handle is released whether the read
			// returned or failed.
			if(baos!=null){
				try {
					baos.close();
				} catch (IOException ex) {
					Log.e(TAG, ex.getMessage(), ex);
				}
			}
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException ex) {
					Log.e(TAG, ex.getMessage(), ex);
				}
			}
			
		}
		return null;
	}
	
	public static void writeFile(String fileName,byte[] buf){
		FileOutputStream fs = null;
		File file = null;
		try {
			file = new File(fileName);
			// The file is registered for deletion when the VM exits.
			file.deleteOnExit();
			fs = new FileOutputStream(file);
			fs.write(buf);
			fs.close();
		} catch (IOException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			Log.d(TAG, buf.length + "bytes");
		}
	}

	/**
	 * Returns the ".tmp" files in the directory; creates the directory and returns null if it does not exist.
	 * @param dir
	 */
	public static File[] getAllFiles(String dir) {
		File downloadDirectory = new File(dir);
		if (!downloadDirectory.exists()) {
			downloadDirectory.mkdirs();
		}else{
			File[] downloadTmpFiles = downloadDirectory.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".tmp");
				}
			});
			// listFiles returns null when the path exists but is not a directory.
			return downloadTmpFiles;
		}
		return null;
	}	
}
