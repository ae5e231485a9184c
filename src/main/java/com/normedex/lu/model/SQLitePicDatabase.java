/*
 * Keeps scaled pictures as BLOBs in the SQLite file pics.db under SplashActivity.pathString. Files
 * rows are keyed by an escaped path name, and each picture row points through parent_id at a row
 * for its directory. The one-argument constructor only opens the file, retrying until it can. The
 * two- and three-argument ones also run migrate, which creates Files, RecentBooks and Favorites
 * and adds missing Files columns. Most reads and writes loop until isDbLockedByOtherThreads
 * reports false, sleeping 200 ms after an exception, then run their statement once. insertImgFiles
 * and getBitMap both pass names through sqliteEscape, so stored and looked-up names match.
 * closeDataBase ends the use of each object.
 */
package com.normedex.lu.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.widget.Toast;

import com.ni.lu.util.L;
import com.normedex.mains.SplashActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * File:SQLitePicDatabase.java 
 * Description:操作图片，将图片路径信息存进数据库，将图片文件缓存
 */
public final class SQLitePicDatabase {
	/**
	 * Set by the two-argument constructor, which the three-argument one also runs; Instance()
	 * returns the last such object, or null before any.
	 */
	private static SQLitePicDatabase instance = null;
	private SQLiteDatabase myDatabase;
	private Context mContext;
	final int currentVersion = 25;
	/**
	 * Bounds the retry counts in executeAsATransaction and the two-argument constructor.
	 */
	private int OPENCOUNT = 10;

	/**
	 * Compiled on first use and then reused; they are tied to myDatabase and work only while it
	 * stays open.
	 */
	private SQLiteStatement myInsertIntoFilestStatement;
	private SQLiteStatement mySaveRecentBookStatement;
	private SQLiteStatement myAddToFavoritesStatement;
	private SQLiteStatement myRemoveFromFavoritesStatement;

	public SQLitePicDatabase(Context mContext) {
		// On a new object myDatabase is still null at this point, so the else branch is the one
		// that runs.
		if (myDatabase != null) {
			if (!myDatabase.isOpen()) {
				myDatabase = mContext.openOrCreateDatabase(
						SplashActivity.pathString + "pics.db", Context.MODE_PRIVATE,
						null);
			}
		} else {
			Boolean isFinished = false;
			// Loops until the open succeeds; a failure is printed and retried at once, and the
			// sleep runs only if printing itself throws.
			while (!isFinished) {
				try {
					myDatabase = mContext.openOrCreateDatabase(
							SplashActivity.pathString + "pics.db",
							Context.MODE_PRIVATE, null);
					if (myDatabase != null)
						isFinished = true;
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e2) {
						SystemClock.sleep(100);
					}
				}
			}
		}
	}

	public SQLitePicDatabase(Context context, String database_context) {
		instance = this;
		this.mContext = context;
		int num = 0;

		// As in the other constructor, myDatabase is null here on a new object, so the single open
		// in the else branch runs.
		if (null != myDatabase) {
			while (num < OPENCOUNT) {
				try {
					if (!myDatabase.isDbLockedByOtherThreads()) {
						try {
							myDatabase = mContext.openOrCreateDatabase(
									SplashActivity.pathString + "pics.db",
									Context.MODE_PRIVATE, null);
							num = OPENCOUNT;
						} catch (Exception e) {
						}
						num++;
					}
				} catch (Exception e) {
				}
			}
		} else {
			try {
				myDatabase = mContext.openOrCreateDatabase(
						SplashActivity.pathString + "pics.db", Context.MODE_PRIVATE,
						null);
			} catch (Exception e) {
				// When opening fails myDatabase stays null and migrate is skipped, so the object
				// cannot serve queries.
				Toast.makeText(mContext, "\ufffd\u07b7\ufffd\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\u077f\ufffd.", Toast.LENGTH_SHORT).show();
			}
		}
		if (myDatabase != null) {
			migrate(mContext);
		}
	}

	public static SQLitePicDatabase Instance() {
		return instance;
	}

	private OnCreateDBFinishCallBack onCreateDBFinishCallBack = null;
	/**
	 * Set when migrate made the tables on this open. migrate runs before the three-argument
	 * constructor has its callback, so that constructor calls it.
	 */
	private boolean created = false;

	public interface OnCreateDBFinishCallBack {

		public void onCreateFinish();
	}

	public SQLitePicDatabase(Context context, String database_context,
			OnCreateDBFinishCallBack onCreateDBFinishCallBack) {
		this(context, database_context);
		this.onCreateDBFinishCallBack = onCreateDBFinishCallBack;
		// The callback fires synchronously, before this constructor returns, and only when migrate
		// created the tables; clearing it afterwards keeps it to one call.
		if (created && onCreateDBFinishCallBack != null) {
			onCreateDBFinishCallBack.onCreateFinish();
			this.onCreateDBFinishCallBack = null;
		}
	}

	/**
	 * An attempt counts only while no other thread holds the lock, so the loop waits for as long
	 * as the lock is held. A failed action ends the transaction without setTransactionSuccessful,
	 * which rolls it back, and then it tries again, up to OPENCOUNT times.
	 */
	protected void executeAsATransaction(Runnable actions) {
		int i = 0;
		while (i < OPENCOUNT) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						myDatabase.beginTransaction();
						actions.run();
						myDatabase.setTransactionSuccessful();
						myDatabase.endTransaction();
						// With i at OPENCOUNT, the i++ below carries it past the limit and ends
						// the loop.
						i = OPENCOUNT;
					} catch (Exception ex) {
						ex.printStackTrace();
						if (myDatabase.inTransaction()) {
							myDatabase.endTransaction();
						}
					}
					i++;
				}
			} catch (Exception ex1) {
			}
		}
	}

	/**
	 * Runs once per database file: after setVersion(currentVersion), later opens skip it. Version
	 * 25 added RecentBooks and Favorites.
	 */
	private void migrate(Context context) {
		final int version = myDatabase.getVersion();
		if (version < currentVersion) {
			myDatabase.beginTransaction();
			createOriginTable(" IF NOT EXISTS ");
			myDatabase.execSQL("CREATE TABLE IF NOT EXISTS RecentBooks(book_index INTEGER PRIMARY KEY, book_id INTEGER UNIQUE)");
			myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Favorites(book_id INTEGER UNIQUE)");
			myDatabase.setTransactionSuccessful();
			myDatabase.endTransaction();
			// Runs after endTransaction because SQLite refuses VACUUM inside a transaction.
			myDatabase.execSQL("VACUUM");
			myDatabase.setVersion(currentVersion);
			created = true;
		}
	}

	public void setOnCreateDBFinishCallBack() {
	}

	/**
	 * Replaces the whole list inside one transaction. book_index is an INTEGER PRIMARY KEY and
	 * gets increasing rowids, so the order of ids is kept. The UNIQUE book_id makes a repeat
	 * ignored: saving [7, 3, 7] stores 7 then 3.
	 */
	protected void saveRecentBookIds(final List<Long> ids) {
		if (mySaveRecentBookStatement == null) {
			mySaveRecentBookStatement = myDatabase
					.compileStatement("INSERT OR IGNORE INTO RecentBooks (book_id) VALUES (?)");
		}
		executeAsATransaction(new Runnable() {
			public void run() {
				myDatabase.delete("RecentBooks", null, null);
				for (long id : ids) {
					mySaveRecentBookStatement.bindLong(1, id);
					mySaveRecentBookStatement.execute();
				}
			}
		});
	}

	/**
	 * Returns the ids in the order they were saved, or an empty list when none were.
	 */
	protected List<Long> loadRecentBookIds() {
		final Cursor cursor = myDatabase.rawQuery(
				"SELECT book_id FROM RecentBooks ORDER BY book_index", null);
		final LinkedList<Long> ids = new LinkedList<Long>();
		while (cursor.moveToNext()) {
			ids.add(cursor.getLong(0));
		}
		cursor.close();
		return ids;
	}

	/**
	 * Adding an id already present is a no-op because of UNIQUE and OR IGNORE; unlike the Files
	 * methods, this is not retried while the database is locked.
	 */
	protected void addToFavorites(long bookId) {
		if (myAddToFavoritesStatement == null) {
			myAddToFavoritesStatement = myDatabase
					.compileStatement("INSERT OR IGNORE INTO Favorites(book_id) VALUES (?)");
		}
		myAddToFavoritesStatement.bindLong(1, bookId);
		myAddToFavoritesStatement.execute();
	}

	/**
	 * Deleting an id that is not present changes nothing.
	 */
	protected void removeFromFavorites(long bookId) {
		if (myRemoveFromFavoritesStatement == null) {
			myRemoveFromFavoritesStatement = myDatabase
					.compileStatement("DELETE FROM Favorites WHERE book_id = ?");
		}
		myRemoveFromFavoritesStatement.bindLong(1, bookId);
		myRemoveFromFavoritesStatement.execute();
	}

	/**
	 * Called with " IF NOT EXISTS " from migrate; afterwards updateMyDatabase adds any column an
	 * older Files table lacks.
	 */
	private void createOriginTable(String IF_NOT_XISTS) {
		myDatabase.execSQL("CREATE TABLE " + IF_NOT_XISTS
				+ " Files(file_id INTEGER PRIMARY KEY,"
				+ "name TEXT NOT NULL," + "parent_id INTEGER ,"
				+ "img BLOB," + "size INTEGER,"
				+ "createTime TIMESTAMP) ");
		updateMyDatabase();
	}

	private void updateMyDatabase() {
		// The expected Files columns, each mapped to the definition used to add it.
		final String[] orginColumnName;
		HashMap<String, String> sqlSentenceHashMap = new HashMap<String, String>();
		orginColumnName = new String[] { "file_id", "name", "parent_id",
				"img", "size", "createTime" };
		sqlSentenceHashMap.put("file_id", "file_id INTEGER PRIMARY KEY");
		sqlSentenceHashMap.put("name", "name TEXT NOT NULL");

		sqlSentenceHashMap.put("parent_id", "parent_id INTEGER ");

		sqlSentenceHashMap.put("img", "img BLOB");
		sqlSentenceHashMap.put("size", "size INTEGER");
		sqlSentenceHashMap.put("createTime", "createTime TIMESTAMP ");

		alterTable("Files", orginColumnName, sqlSentenceHashMap);
	}

	/**
	 * 更新数据库的方法
	 * 
	 * @param tableName
	 *            表名
	 * @param orginColumnName
	 *            源列名
	 * @param sqlSentenceHashMap
	 *            列名 → 建表时的列名列类型
	 */
	private synchronized void alterTable(String tableName,
			String[] orginColumnName, HashMap<String, String> sqlSentenceHashMap
	) {
		// The query is made only for its column names, which a cursor reports even when the table
		// has no rows.
		Cursor mCursor = myDatabase.rawQuery("select * from " + tableName, null);
		String[] dataColumnName;
		dataColumnName = mCursor.getColumnNames();
		mCursor.close();
		if (dataColumnName != null) {
			ArrayList<String> differColumnName = getDiffColumnName(
					orginColumnName, dataColumnName);

			int arrayList_Length = differColumnName.size();
			// SQLite adds one column an ALTER TABLE. For a missing size column: "ALTER TABLE Files
			// ADD COLUMN  size INTEGER".
			for (int i = 0; i < arrayList_Length; i++) {
				String alterString = " " + sqlSentenceHashMap.get(differColumnName.get(i));
				myDatabase.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
						+ alterString);
			}
		}
	}

	/**
	 * 取出差异列
	 * 
	 * @param orginName
	 * @param dataName
	 * @return
	 */
	private ArrayList<String> getDiffColumnName(String[] orginName,
			String[] dataName) {
		// Keeps the expected names absent from the table, in their given order, using
		// case-sensitive equals. Expected {file_id, name, size} against actual {file_id, name}
		// gives [size]. The inner loop stops at the first match.
		ArrayList<String> diffNameArrayList = new ArrayList<String>();
		for (int i = 0; i < orginName.length; i++) {
			boolean isExist = false;
			for (int j = 0; j < dataName.length && !isExist; j++) {
				if (orginName[i].equals(dataName[j])) {
					isExist = true;
				} else {
					isExist = false;
				}
			}
			if (!isExist) {
				diffNameArrayList.add(orginName[i]);
			}
		}
		return diffNameArrayList;
	}

	/**
	 * 插入一行 目录名作为一项
	 * 
	 * @param dirPath
	 *            该项在数据库中为子目录
	 */
	protected void insertDirpathIntoFile(String dirPath) {
		// The statement is compiled on first use. An error from execute is printed but still
		// counts as done, while an exception before it, such as while compiling or binding, sleeps
		// 200 ms and loops.
		Boolean succeeded = false;
		while (!succeeded) {
			try {
				if (myInsertIntoFilestStatement == null) {
					myInsertIntoFilestStatement = myDatabase
							.compileStatement("INSERT OR IGNORE INTO Files(name) VALUES (?)");
				}
				myInsertIntoFilestStatement.bindString(1, dirPath);

				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						myInsertIntoFilestStatement.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					succeeded = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

	/**
	 * "/" is doubled first so the "/" added by the later replacements is not escaped again. For
	 * "a_b/c.jpg", the first step gives "a_b//c.jpg" and the "_" step gives "a/_b//c.jpg".
	 */
	public static String sqliteEscape(String keyWord) {
		keyWord = keyWord.replace("/", "//");
		keyWord = keyWord.replace("'", "''");
		keyWord = keyWord.replace("[", "/[");
		keyWord = keyWord.replace("]", "/]");
		keyWord = keyWord.replace("%", "/%");
		keyWord = keyWord.replace("&", "/&");
		keyWord = keyWord.replace("_", "/_");
		keyWord = keyWord.replace("(", "/(");
		keyWord = keyWord.replace(")", "/)");
		return keyWord;
	}

	/**
	 * 操作图片关键函数 !!!!!!!!!!!
	 * 
	 * @param fileName
	 * @param img
	 */
	public void insertImgFiles(String fileName, byte[] img) {
		// The directory keeps its trailing slash: "/sdcard/p/x.jpg" gives "/sdcard/p/".
		String dirpathString = fileName.substring(0, fileName.lastIndexOf("/")+1);
		L.l("*************************************");
		L.l("=====dirpath:" + dirpathString);
		L.l("=====fileName:" + fileName);
		// Looks up the directory row by its escaped name; if none exists, it inserts the row and
		// reads the id again for the picture's parent_id.
		int id = ifExist(sqliteEscape(dirpathString));
		if (id < 0) {
			insertDirpathIntoFile(sqliteEscape(dirpathString));
			id = ifExist(sqliteEscape(dirpathString));
		}
		L.l("==22===id:" + id);
		InsertImageDataByName(img, id, sqliteEscape(fileName));
	}

	/**
	 * 获取图片的Bitmap方式
	 * 
	 * @param fileName
	 *            图片绝对路径
	 * @return Bitmap mBitmap
	 */
	public Bitmap getBitMap(String fileName) {
		// Escapes the name as insertImgFiles stored it. Returns null when no row matches, the blob
		// is null or the bytes do not decode; a query error is printed and treated the same.
		Bitmap mBitmap = null;
		Boolean succeeded = false;
		fileName = sqliteEscape(fileName);
		while (!succeeded) {
			try {
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						// 名称以转义后的形式存储，作为参数绑定查询
						Cursor mCursor = myDatabase
								.rawQuery("SELECT img FROM Files WHERE name = ?", new String[] { fileName });
						if (mCursor.moveToFirst()) {
							if (mCursor.getBlob(mCursor
									.getColumnIndex("img")) != null) {
								mBitmap = BitmapFactory
										.decodeByteArray(
												mCursor.getBlob(mCursor
														.getColumnIndex("img")),
												0,
												mCursor.getBlob(
														mCursor.getColumnIndex("img")).length);
							}
						}
						mCursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					succeeded = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
		return mBitmap;
	}

	/**
	 * 向数据库中插入图片文件
	 * 
	 * @param img
	 * @param parent_id
	 *            所在目录的file_id
	 * @param name
	 *            filename
	 */
	public void InsertImageDataByName(byte[] img, int parent_id, String name) {
		// Binds the name as given, so callers pass the escaped form, as insertImgFiles does. A new
		// statement is compiled on each attempt and closed after it.
		Boolean succeeded = false;
		while (!succeeded) {
			try {
				SQLiteStatement myInsertImageDataByName = myDatabase
						.compileStatement("INSERT OR IGNORE INTO Files(img,parent_id,name) VALUES (?,?,?)");
				myInsertImageDataByName.bindBlob(1, img);
				myInsertImageDataByName.bindLong(2, parent_id);
				myInsertImageDataByName.bindString(3, name);

				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						myInsertImageDataByName.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					succeeded = true;
				}
				myInsertImageDataByName.close();

			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

	/**
	 * 通过文件名删除图片
	 * 
	 * @param name
	 */
	public void deleteImageFileByName(String name) {
		Boolean succeeded = false;
		// Escaped here, so callers pass the plain path.
		name = sqliteEscape(name);
		while (!succeeded) {
			try {
				SQLiteStatement myDeleteImageFileByName = myDatabase
						.compileStatement("delete from Files WHERE name = ?");
				myDeleteImageFileByName.bindString(1, name);

				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						myDeleteImageFileByName.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					succeeded = true;
				}
				myDeleteImageFileByName.close();

			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

	/**
	 * 更新数据库数据
	 * 
	 * @param img
	 * @param parent_id
	 * @param name
	 */

	public void updateImageDataByName(byte[] img, int parent_id, String name) {
		// The name is bound unescaped, so it must already match the stored, escaped form.
		Boolean succeeded = false;
		while (!succeeded) {
			try {
				SQLiteStatement myUpdateImageFileByName = myDatabase
						.compileStatement("UPDATE Files "
								+ "SET img = ?, parent_id = ? "
								+ "WHERE name = ?");
				myUpdateImageFileByName.bindBlob(1, img);
				myUpdateImageFileByName.bindLong(2, parent_id);
				myUpdateImageFileByName.bindString(3, name);

				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						myUpdateImageFileByName.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					succeeded = true;
				}
				myUpdateImageFileByName.close();

			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
	}

	/**
	 * Returns an open cursor the caller must close, or null if the query threw; the name is
	 * matched exactly as passed.
	 */
	public Cursor getFile(String fileName) {
		Cursor cursor = null;
		Boolean succeeded = false;
		while (!succeeded) {
			try {

				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						cursor = myDatabase.rawQuery("SELECT * from Files where name=?",
								new String[] { fileName });
					} catch (Exception e) {
						e.printStackTrace();
					}
					succeeded = true;
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}
		return cursor;
	}

	public int ifExist(String name) {

		// Stays -1 when no row has this name; otherwise it takes the first matching file_id.
		int id = -1;

		Boolean succeeded = false;
		while (!succeeded) {
			try {
				Cursor cursor = null;
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						cursor = myDatabase
								.rawQuery(
										"SELECT file_id from Files where name=?",
										new String[] { name });
						if (cursor != null && cursor.moveToFirst()) {
							if (cursor.getCount() > 0) {
								id = cursor.getInt(0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					succeeded = true;
					cursor.close();
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}

		return id;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDataBase() {
		Boolean succeeded = false;
		while (!succeeded) {
			try {
				// Waits until no other thread holds the lock; the finally then closes the
				// connection, so every compiled statement of this object stops working.
				if (!myDatabase.isDbLockedByOtherThreads()) {
					try {
						succeeded = true;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						myDatabase.close();
					}
				}
			} catch (Exception e) {
				SystemClock.sleep(200);
			}
		}

	}

}
