/*
 * Loads pictures by file path without blocking the UI thread. loadBitmap returns a bitmap at once
 * when softCache still holds it; otherwise it submits work to a three-thread pool and returns
 * null. The worker calls banlanceBitmapMap, which first asks SQLitePicDatabase for a stored
 * thumbnail. Failing that, it decodes the file, scales it to 80 by 110 and saves a JPEG copy to
 * the database on a separate thread. A loaded bitmap reaches the callback through a Handler and is
 * put in softCache, so later calls for the same path hit it. The getBitmapFrom methods decode
 * files directly and cache nothing.
 */
package com.normedex.lu.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.ni.lu.util.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * File:GetPicture.java
 * Description:协程操作，在此类中用实体方法模拟多线程处理图片，这样在getview方法中就不会阻塞UI
 * 使用方法：<li>1.继承ImageCallBack（）方法
 * 		 <li>2.重写imageloadered方法
 */
public class GetPicture {
	/**
	 * Thumbnail size passed to createScaledBitmap; the source aspect ratio is not kept, so every
	 * stored thumbnail is exactly 80 by 110.
	 */
	final static int mWidth = 80;
	final static int mHeight = 110;

	/**
	 * At most three loads decode at once; further submissions wait in the pool's queue.
	 */
	private  final ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * A Handler built with no Looper argument posts to the thread that created this object, so a
	 * GetPicture must be constructed on a thread with a Looper, normally the UI thread.
	 */
	private  final Handler handler = new Handler();

	public Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	/**
	 * Written by the pool's threads and read on the UI thread.
	 */
	public Map<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String,SoftReference<Bitmap>>();

	public interface ImageCallback {
		public void imageLoaded(Bitmap mbitmap);
	}

	public Bitmap loadBitmap(final Context context, final String path, final ImageCallback callback) {
		final String key = path;
		
		// A hit needs both the key and a referent not yet cleared by the garbage collector; a
		// cleared entry falls through to a reload, which replaces it.
		if (softCache.containsKey(key)) {
			SoftReference<Bitmap> softReference = softCache.get(key);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		// The caller gets null now and the bitmap only later through the callback; when nothing
		// can be loaded the callback is never called.
		executorService.submit(new Runnable() {
			public void run() {
				try {
					final Bitmap mbitmap = banlanceBitmapMap(context,path);
					if (mbitmap != null) {
						// 运行这个Runnable在UI线程并调用callback方法
						handler.post(new Runnable() {
							public void run() {
								callback.imageLoaded(mbitmap);
							}
						});
						// Runs on the pool thread, which is why softCache is a ConcurrentHashMap.
						softCache.put(key, new SoftReference<Bitmap>(mbitmap));
					}

				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});

		return null;
	}

	/**
	 * BanlanceBitmapMap:平衡图片内存，采用80*110的采样，并将它缓存至数据库
	 * 
	 * @param context
	 * @param path
	 * @return Bitmap coverBitmap
	 */
	public Bitmap banlanceBitmapMap(final Context context,final String path) {

		// Each call opens its own connection and closes it before decoding, so no database handle
		// is held across pool threads.
		SQLitePicDatabase bSqlite = new SQLitePicDatabase(context);
		Bitmap coverBitmap = bSqlite.getBitMap(path);
		bSqlite.closeDataBase();
		L.l("==hahha==db====put===bitmap===");
		if (coverBitmap != null) {
			L.l("====db====put===bitmap===");
		} else {
			/** 从sdcard中获取大小 **/
			File mthumbFile = new File(path);
			// A file that does not decode as a picture gives null, as a missing one does.
			if (mthumbFile.exists() && (coverBitmap = BitmapFactory.decodeFile(path)) != null) {
				/* 采样 */
				coverBitmap = Bitmap.createScaledBitmap(
						coverBitmap, mWidth, mHeight, true);

				// The JPEG bytes, at quality 60, are made here on the pool thread, so the saving
				// thread only writes a finished array.
				final ByteArrayOutputStream mStream = new ByteArrayOutputStream();
				coverBitmap.compress(Bitmap.CompressFormat.JPEG, 60, mStream);
				final byte[] bt = mStream.toByteArray();

				/* 存进数据库中 */
				new Thread(new Runnable() {
					@Override
					public void run() {
						
						// The database write runs on a fresh thread so the pool thread can return
						// the bitmap without waiting for it.
						SQLitePicDatabase bSqlite = new SQLitePicDatabase(context);
						bSqlite.insertImgFiles(path, bt);
						bSqlite.closeDataBase();
					}
				}).start();
			} else {
				coverBitmap = null;
			}
		}
		return coverBitmap;
	}

	/**
	 * getBitmapFromSdcard:从sdcard中获取真正的Bitmap
	 * 
	 * @param thumbPathString
	 * @return Bitmap mBitmap
	 */
	public Bitmap getBitmapFromSdcard(String thumbPathString) {

		// Full-size decode with no scaling; null for a null path, a missing file or data that does
		// not decode.
		Bitmap mBitmap = null;
		if (thumbPathString != null) {
			File mthumbFile = new File(thumbPathString);
			if (mthumbFile.exists()) {
				mBitmap = BitmapFactory.decodeFile(thumbPathString);
			}
		}
		return mBitmap;
	}

	/**
	 * getBitmapFromOptions:通过图片的绝对路径与Option选项获取原图
	 * 
	 * @param thumbPathString
	 * @param mOptions
	 * @return Bitmap mBitmap
	 */
	public Bitmap getBitmapFromOptions(String thumbPathString,
			BitmapFactory.Options mOptions) {
		// The Options control the decode, for example inSampleSize 4 gives a quarter of the width
		// and height; null for a null path or a missing file.
		Bitmap mBitmap = null;
		if (thumbPathString != null) {
			// 若该文件存在
			File mthumbFile = new File(thumbPathString);
			if (mthumbFile.exists()) {
				// 根据图片的filepath获取到一个bitmap对象
				mBitmap = BitmapFactory.decodeFile(thumbPathString, mOptions);
			}
		}
		return mBitmap;
	}

	/**
	 * getBitmapFromURI:通过图片的绝对路径获取原图
	 * 
	 * @param thumbPathString
	 * @return Bitmap mBitmap
	 */
	public Bitmap getBitmapFromURI(String thumbPathString) {
		// Unlike the two methods above, there is no existence check; a missing file is left to
		// decodeFile, which then gives null.
		Bitmap mBitmap = null;
		if (thumbPathString != null) {
			// 根据图片的filepath获取到一个bitmap对象
			mBitmap = BitmapFactory.decodeFile(thumbPathString);
		}
		return mBitmap;
	}

	/**
	 * Only the memory entry is dropped; the database thumbnail stays, so the next loadBitmap for
	 * this key reloads it from there.
	 */
	public void clearSoftReference(String key) {
		if (softCache.containsKey(key)) {
			softCache.remove(key);
		} 
	}

}
