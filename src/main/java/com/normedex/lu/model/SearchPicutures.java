/*
 * Searches a directory for picture files through the native library searchsdcard. getPictures
 * builds an extension string from MainActivity.arryKind and passes it to the native getAllPicture,
 * along with the start path and the FileSearchInterface set beforehand.
 */
package com.normedex.lu.model;

import com.ni.lu.util.L;
import com.normedex.mains.MainActivity;

public class SearchPicutures {
	String allPictureString = "";
	// 创建Callback方法

	public interface FileSearchInterface {
		void fetchFile(String filepath);

	}

	FileSearchInterface fileSearchInterface = null;

	public void setFileSearchInterface(FileSearchInterface fs) {
		this.fileSearchInterface = fs;
	}

	public void getPictures(String pictureFileString) {
		String kind = initKind();
		L.l("============kind:" + kind);
		getAllPicture(pictureFileString, kind, fileSearchInterface);
	}

	public String initKind() {
		String tempKindString = "";
		// Starts at index 1, so arryKind[0] is never used. Entries are joined as ".ext" with "="
		// between them: {any, "jpg", "png"} gives ".jpg=.png", and fewer than two entries give "".
		for (int i = 1; i < MainActivity.arryKind.length; i++) {
			if (i == 1) {
				tempKindString = "." + (MainActivity.arryKind[1]);
			} else {
				tempKindString = tempKindString + "=."
						+ MainActivity.arryKind[i];
			}
		}
		return tempKindString;
	}

	public native void getAllPicture(String filePathString, String kind,
			FileSearchInterface fileSearchInterface);

	static {
		// Loaded once, when the class is first initialized; if the library cannot be found, the
		// load throws UnsatisfiedLinkError.
		System.loadLibrary("searchsdcard");
	}

}
