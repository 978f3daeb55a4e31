/*
 * Downloads an image into the cache when DiskCache finds nothing usable, then decodes it. Each
 * attempt streams the response into the temporary file, checks the byte count against
 * Content-Length, renames the file to the final path and decodes it. Without a writable file it
 * decodes straight from the network stream and caches nothing.
 */
package com.bravovio.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravovio.web.HttpConnectUtils;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.HttpStreamResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WebImageLoader extends DiskCache {
	private static WebImageLoader instance;
	
	private WebImageLoader(){}
	
	public static WebImageLoader getWebInstance(){
		if(instance == null)
			instance = new WebImageLoader();
		return instance;
	}

	@Override
	public Bitmap load(String key) {
		Bitmap bitmap = super.load(key);
		if(bitmap != null)
			return bitmap;
		
		boolean canCache = prepareCacheDir();
		// loop takes 3, 2, 1 and 0, so there are four attempts; failed requests and exceptions
		// move on to the next one.
		for(int loop = 3; loop >= 0; --loop){
			try{
				HttpStreamResponse result = HttpConnectUtils.connectStream(new HttpRequest(key));
				if (result == null || !result.isSuccess()){
					bitmap = null;
					continue;
				}
				
				OutputStream output = null;
				
				String tmpPath;
				
				InputStream ins = result.inputStream;
				long totalLength = result.contentLength;
				
				File imgFile = null;
				
				if(canCache){
					tmpPath = tempPath(key);
					imgFile = new File(tmpPath);
					// A path that exists but is not a regular file must be deleted before it can
					// be opened for writing.
					if(imgFile.exists() && imgFile.isFile() == false){
						if(imgFile.delete()){
							try{
								output = new FileOutputStream(tmpPath);
							}catch(IOException e){}
						}
					}else{
						try{
							output = new FileOutputStream(tmpPath);
						}catch(IOException e){}
					}
				}
				
				if(output == null){
					// Decoded once with no retry, even if this yields null.
					bitmap = BitmapFactory.decodeStream(ins);
					
					ins.close();
					return bitmap;
				}
				
				byte[] buffer = new byte[8192];
				int len = 0;
				int loadLen = 0;
				try{
					do{
						len = ins.read(buffer);
						if(len > 0){
							loadLen += len;
							output.write(buffer, 0, len);
						}
					}while(len != -1);
				}finally{
					output.close();
					ins.close();
				}
				
				// With contentLength 20000, reads of 8192, 8192 and 3616 give 20000 and the file
				// is kept. A shorter download is retried, and an unknown length skips the check.
				if(totalLength > 0 && loadLen != totalLength){
					bitmap = null;
					continue;
				}
				
				String filePath = filePath(key);
				if(imgFile.renameTo(new File(filePath)))
					bitmap = BitmapFactory.decodeFile(filePath);
				
				return bitmap;
			}catch (Exception e) {
				bitmap = null;
			}
		}
		return bitmap;
	}

}
