/*
 * Creates and manages files and directories under the app's internal files directory. It provides
 * a local data directory per identifier, randomly named upload directories and zip files, and a
 * fixed logo file. It also has helpers that delete a flat directory, move a file and log a
 * directory's entries. Paths are built by joining strings with "/", and each creating method
 * returns its path or file whether or not creation succeeded.
 */
package ch.jalrovex.snapshare.repository.file.utility;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class FileUtils {

	private static final String TAG = "FileUtils";
	
	/**
	 * Removes one level only: each direct child, then the directory itself. File.delete does not
	 * remove a directory that still has contents, so a non-empty child directory stays, and then
	 * the parent stays too. A path that is not a directory is left alone.
	 */
	public static void deleteDir(String path){
		File f = new File(path);
		if(f.isDirectory()){
			String[] files = f.list();
		    for(int i=0; i<files.length; i++){
		        File f1 = new File(f, files[i]);
		        f1.delete();
		    }
		    f.delete();
		}
	}
	
	public static String generateLocalDataDirectory(final Context context, final String identifier) {
		
		// Identifier "abc" gives "<filesDir>/localData_abc", so repeated calls with the same
		// identifier return the same directory.
		final String path = FileUtils.getStorage(context) + "/localData_" + identifier;
		final File dir = new File(path);
		
		if (!dir.exists()) {
			dir.mkdir();
		}
		
		return path;
	}
	
	public static File generateOriginalImageFilePath(final String path) {
		
		final File oldFile = new File(path);
		// Builds a sibling path without touching the disk, e.g. "/a/b/photo.jpg" becomes
		// "/a/b/original_photo.jpg".
		return new File(oldFile.getParent() + "/" + "original_" + oldFile.getName());
	}
	
	public static String generateUploadDataDirectory(Context context) {
		
		// A fresh UUID on each call gives every upload its own new directory.
		final String random = UUID.randomUUID().toString();
		final String path = FileUtils.getStorage(context) + "/uploadData_" + random;
		final File dir = new File(path);
		
		if (!dir.exists()) {
			dir.mkdir();
		}
		
		return path;
	}
	
	public static File generateUploadFile(Context context) {
		
		final String random = UUID.randomUUID().toString();
		// Each call makes a new empty file named "doc_<uuid>.zip" at the root of the files
		// directory.
		final String path = FileUtils.getStorage(context).getAbsolutePath() + "/doc_" + random + ".zip";
		final File file = new File(path);
		
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return file;
	}
	
	public static File getLogoFile(Context context) {
		
		// The name is fixed, so every call returns the same file and creates it empty only the
		// first time.
		final String path = FileUtils.getStorage(context).getAbsolutePath() + "/logo.png";
		final File file = new File(path);
		
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return file;
	}
	
	/**
	 * Every path built in this class starts here.
	 */
	private static File getStorage(Context context) {
		
		return context.getFilesDir();
	}
	
	public static void listDirectory(final String directory) {
		
		File dir = new File(directory);
		for(File file : dir.listFiles()) {
			Log.i(TAG, file.getName());
		}
	}
	
	public static void move(String oldPath, String newLocation) {
		
		File fileToMove = new File(oldPath);
		String filename = fileToMove.getName();
		// Only the parent changes and the name is kept, e.g. "/x/a.zip" moved to "/y" becomes
		// "/y/a.zip".
		File newFileLocation = new File(newLocation + "/" + filename);		
		fileToMove.renameTo(newFileLocation);		
	}
}
