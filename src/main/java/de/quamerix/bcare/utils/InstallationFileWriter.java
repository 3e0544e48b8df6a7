package de.quamerix.bcare.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import de.quamerix.bcare.activities.constants.DataConstants;
import de.quamerix.bcare.activities.constants.EFileType;
import de.quamerix.bcare.services.daos.DaoFiles;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class InstallationFileWriter {
	
	// asset files copied into the license folder
	private final static Set<String> NEW_FILES = new HashSet<>();
	
	static {
		
		NEW_FILES.add("apache_license.txt");
	}
	
	/**
	 * Creates files and folders on an app installation.
	 * 
	 * @param context the app context.
	 * @return false if a file couldn't be written, otherwise true.
	 */
	public static boolean createFiles(Context context) {
		
		// result becomes false only when DaoFiles.saveStream reports a failure.
		boolean result = true;
		AssetManager assets = context.getAssets();
		
		try {
			
			InputStream inputStream;
			
			for (String newFile : NEW_FILES) {
				
				inputStream = assets.open(newFile);
				boolean saved = DaoFiles.saveStream(inputStream, newFile, DataConstants.APP_LICENSE_PATH, true, context);
				
				if (saved == false) {
					
					result = false;
					Log.e("BCARE", "Couldn't write file " + newFile + " in " + DataConstants.APP_LICENSE_PATH + " folder!");
				}
			}
	
			DaoFiles.getFileTypeDirectory(EFileType.BACKUP, context);
			
		} catch (IOException e) {

			// An IOException, such as a missing asset, skips the remaining files and the folder
			// step and is only logged; result stays true in that case.
			Log.w("BCARE",  "Couldn't create files and folders  on app start!", e);
		}
		
		return result;
	}
}
