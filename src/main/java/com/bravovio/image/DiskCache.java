/*
 * Maps an image URL key to two files in the cache directory, a temporary one written during
 * download and a final one ending in "_F", and decodes bitmaps from them. load prefers the final
 * file. A leftover temporary file is checked against the server's Content-Length and renamed to
 * final when the sizes match. WebImageLoader builds its download on these paths.
 */
package com.bravovio.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravovio.util.FileNameUtils;
import com.bravovio.web.HttpConnectUtils;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.HttpStreamResponse;

import java.io.File;

public class DiskCache implements ImageLoader.BitmapProvider {
	private static DiskCache instance;
	
	protected DiskCache(){}
	
	public static DiskCache getInstance(){
		if(instance == null)
			instance = new DiskCache();
		return instance;
	}
	
	protected static String tempPath(String key){
		StringBuilder path = new StringBuilder(ImageCacheDir.getDir());
		int idx = key.indexOf('/', 8);
		String file = idx >= 0 ? key.substring(idx + 1) : key;
		path.append(FileNameUtils.toFileName(file));
		return path.toString();
	}
	
	public static String filePath(String key){
		StringBuilder path = new StringBuilder(ImageCacheDir.getDir());
		int idx = key.indexOf('/', 8);
		String file = idx >= 0 ? key.substring(idx + 1) : key;
		path.append(FileNameUtils.toFileName(file)).append("_F");
		return path.toString();
	}

	@Override
	public Bitmap load(String key) {
		Bitmap bitmap = null;
		File imgFile;
		String filePath = filePath(key);
		imgFile = new File(filePath);
		if(imgFile.exists()){
			bitmap = BitmapFactory.decodeFile(filePath);
			if(bitmap != null)
				return bitmap;
			// An undecodable final file is deleted and null is returned without looking at the
			// temporary file.
			imgFile.delete();
		}else{
			String tmpPath = tempPath(key);
			imgFile = new File(tmpPath);
			if(imgFile.exists()){
				long fileLength = imgFile.length();
				
				// a partial download is only promoted when its length matches the server's
				HttpStreamResponse result = HttpConnectUtils.connectStream(new HttpRequest(key));
				if(result == null || !result.isSuccess() || result.contentLength <= 0){
					// With no usable answer from the server, the temporary file is decoded where
					// it is and is not renamed.
					bitmap = BitmapFactory.decodeFile(tmpPath);
					if(bitmap != null)
						return bitmap;
				}else if(fileLength == result.contentLength){
					if(imgFile.renameTo(new File(filePath)))
						bitmap = BitmapFactory.decodeFile(filePath);
					if(bitmap != null)
						return bitmap;
				}
			}
		}
		return bitmap;
	}

	/**
	 * Returns true if the directory already exists or mkdirs creates it.
	 */
	protected boolean prepareCacheDir(){
		File path = new File(ImageCacheDir.getDir());
		if((path.exists() && path.isDirectory()) || path.mkdirs())
			return true;
		else
			return false;
	}
}
