/*
 * Shows the picture files found under SplashActivity.rootPath in a grid, filters them by
 * extension, opens one in ImageViewActivity, and deletes one or all of them from disk and from the
 * picture database. getData runs the scan on a worker thread with this activity registered as
 * SearchPicutures' callback, and fetchFile posts each found file as message 1 to
 * updateListViewHanlder. That handler's codes (1 add, -1 and 0 progress, 100 and 200 delete-all)
 * move list and grid changes from worker threads onto the main thread. tempName is the master list
 * of everything found; the radio filters build the adapter's list from it and prune entries whose
 * files have vanished. The controls live in a popup toggled by the menu key, and opening or
 * bulk-deleting pictures depends on checks in L.
 */
package com.normedex.mains;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.ni.lu.util.L;
import com.ni.lu.util.MyAppUtil;
import com.normedex.lu.ads.MainAdsActivity;
import com.normedex.lu.model.ImageFile;
import com.normedex.lu.model.SQLitePicDatabase;
import com.normedex.lu.model.SearchPicutures;
import com.normedex.mains.kuaituchakan.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends Activity implements SearchPicutures.FileSearchInterface,
		ListViewAdapter.deleteInterfaceUpdateView {
	public static int totalPoint = 0;
	/**
	 * Index of the active filter in arryKind, 0 meaning all kinds; it is static, so it outlives
	 * this instance, and onResume uses it to re-check the matching radio button.
	 */
	static int selectTag = 0;
	/**
	 * Filter labels in radio-button order; entries 1 to 5 are used by getNameFromKind as
	 * case-sensitive suffixes of the full path.
	 */
	public static String[] arryKind = { "全部", "jpg", "png", "bmp", "gif",
			"jpeg" };
	static boolean kindFlag = true;

	/**
	 * Request code for ImageViewActivity; onActivityResult matches it as the literal case 1.
	 */
	public int REQUEST_CODE = 1;
	GridView listView;
	ListViewAdapter listViewAdapter; // listView的适配器
	SearchPicutures sp = new SearchPicutures();
	ArrayList<ImageFile> tempName = new ArrayList<ImageFile>();// 列表图片集合
	TextView picCount;

	private View mainView;
	private View layoutView;
	private EditText tagname_edit;
	private View tagnewName;
	public PopupWindow mPopupWindow;

	Button morehelp;
	Button deleteButton;
	TextView deleteAllButton; // 删除全部
	Button updateButton;
	Button kindButton;
	View kindlayout;

	String displayPointsText;
	RadioGroup radioGroup = null;
	RadioButton r1 = null;
	RadioButton r2 = null;
	RadioButton r3 = null;
	RadioButton r4 = null;
	RadioButton r5 = null;
	RadioButton r6 = null;

	String currencyName = "";
	/**
	 * Handles messages on the main thread that created the activity, so worker threads post here
	 * instead of touching views. Message 100 is sent once per file by deleteAllPic, and 200 once
	 * after them all.
	 */
	Handler updateListViewHanlder = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj != null) {
					tempName.add((ImageFile) msg.obj);
					update();
				}

			} else if (msg.what == -1) {
				mProgressBar.setVisibility(View.VISIBLE);
			} else if (msg.what == 0) {
				mProgressBar.setVisibility(View.GONE);
			} else if (msg.what == 100) {
				// 删除所有时更新ui
				tempName.remove(msg.obj);
				// delelteDialog shows the path only from the second file on; see the note there.
				delelteDialog(((ImageFile) msg.obj).getLongName());
				alertDialog.show();
			} else if (msg.what == 200) {
				// Only under the All filter is the master list emptied. Under an extension filter,
				// the 100 messages have already removed each deleted file, and tempName keeps the
				// pictures of other kinds.
				if (selectTag == 0) {
					tempName.clear();
				}
				// Null when no file was deleted, as on an empty grid.
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				listViewAdapter.setArrayName(null);
				listView.setAdapter(listViewAdapter);
				deleteAllButton.setVisibility(View.INVISIBLE);
			}
		};
	};
	ProgressBar mProgressBar;// 加载进度ProgressBar

	private MainActivity mainActivity = null;

	public MainActivity instance() {
		if (null == mainActivity) {
			mainActivity = new MainActivity();
		}
		return mainActivity;
	}

	/**
	 * Progress dialog reused across the delete-all messages; delelteDialog creates it lazily, and
	 * only the handler shows and dismisses it.
	 */
	AlertDialog alertDialog = null;

	/** 分类选择监听事件 **/
	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {
		// Leaves delete mode first. It then sets selectTag, rebuilds the adapter's list for the
		// chosen kind and refreshes the count and size line.
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			listViewAdapter.setDeleteShowFlag(false);
			listViewAdapter.notifyDataSetChanged();
			// 扫描所有图片
			if (checkedId == r1.getId()) {
				selectTag = 0;
				// If results are already in hand, the list is re-pruned. If nothing has been found
				// and the grid is empty too, a fresh scan starts instead.
				if (tempName.size() > 0) {
					listViewAdapter.setArrayName(getNameFromAll());
					listViewAdapter.notifyDataSetChanged();
					picCount.setText("[共" + listViewAdapter.getCount() + "张]"
							+ "["
							+ L.getFileSizeM(listViewAdapter.getAllSize()) + "]");
				} else {
					if (listViewAdapter.getCount() == 0) {
						getData(SplashActivity.rootPath);
					}
				}
			}
			// 扫描jpg格式图片
			else if (checkedId == r2.getId()) {
				selectTag = 1;
				listViewAdapter.setArrayName(getNameFromKind(arryKind[1]));
				listViewAdapter.notifyDataSetChanged();
				picCount.setText("[共" + listViewAdapter.getCount() + "张]" + "["
						+ L.getFileSizeM(listViewAdapter.getAllSize()) + "]");
			}
			// 扫描png格式图片
			else if (checkedId == r3.getId()) {
				selectTag = 2;
				listViewAdapter.setArrayName(getNameFromKind(arryKind[2]));
				listViewAdapter.notifyDataSetChanged();
				picCount.setText("[共" + listViewAdapter.getCount() + "张]" + "["
						+ L.getFileSizeM(listViewAdapter.getAllSize()) + "]");
			}
			// 扫描bmp格式图片
			else if (checkedId == r4.getId()) {
				selectTag = 3;
				listViewAdapter.setArrayName(getNameFromKind(arryKind[3]));
				listViewAdapter.notifyDataSetChanged();
				picCount.setText("[共" + listViewAdapter.getCount() + "张]" + "["
						+ L.getFileSizeM(listViewAdapter.getAllSize()) + "]");
			}
			// 扫描gif格式图片
			else if (checkedId == r5.getId()) {
				selectTag = 4;
				listViewAdapter.setArrayName(getNameFromKind(arryKind[4]));
				listViewAdapter.notifyDataSetChanged();
				picCount.setText("[共" + listViewAdapter.getCount() + "张]" + "["
						+ L.getFileSizeM(listViewAdapter.getAllSize()) + "]");
			}
			// 扫描jpeg格式图片
			else if (checkedId == r6.getId()) {
				selectTag = 5;
				listViewAdapter.setArrayName(getNameFromKind(arryKind[5]));
				listViewAdapter.notifyDataSetChanged();
				picCount.setText("[共" + listViewAdapter.getCount() + "张]" + "["
						+ L.getFileSizeM(listViewAdapter.getAllSize()) + "]");
			}
		}
	};

	/**
	 * 从数组中获取图片
	 * 
	 * @param fileName
	 */
	ArrayList<ImageFile> getNameFromKind(String fileName) {
		// Builds a new list of entries whose path ends with the suffix and whose file still
		// exists. Entries whose file is gone are also removed from tempName itself. Matching is
		// case-sensitive on the whole path, so with suffix jpg, a.jpg is kept but a.JPG and a.jpeg
		// are not.
		ArrayList<ImageFile> temp = new ArrayList<ImageFile>();
		for (int i = 0; i < tempName.size(); i++) {
			if (tempName.get(i) != null
					&& (tempName.get(i).getLongName()).endsWith(fileName)) {
				File f = new File(tempName.get(i).getLongName());
				if (f.exists()) {
					temp.add(tempName.get(i));
				} else {
					// The next entry moves to i.
					tempName.remove(tempName.get(i));
					i--;
				}
			}
		}
		return temp;
	}

	/**
	 * 从数组中获取图片
	 */
	ArrayList<ImageFile> getNameFromAll() {
		// Prunes missing files from tempName in place and returns tempName itself rather than a
		// copy, so the adapter then shares the master list.
		for (int i = 0; i < tempName.size(); i++) {
			if (tempName.get(i) != null) {
				File f = new File(tempName.get(i).getLongName());
				if (!f.exists()) {
					tempName.remove(tempName.get(i));
					i--;
				}
			}
		}
		return tempName;
	}

	/**
	 * 更新消息
	 */
	public synchronized void update() {
		// Puts the whole master list back into the adapter, so each newly found picture resets any
		// extension filter to showing everything.
		listViewAdapter.setArrayName(tempName);
		listViewAdapter.notifyDataSetChanged();
		// Scrolls to the middle item, for example item 5 of 10.
		listView.setSelection(tempName.size() / 2);
		picCount.setText("[共" + listViewAdapter.getCount() + "张]" + "["
				+ L.getFileSizeM(listViewAdapter.getAllSize()) + "]");
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// Restores the radio button for the saved filter. If its check state changes, the group
		// listener reapplies that filter.
		if (selectTag == 0) {
			r1.setChecked(true);
		} else if (selectTag == 1) {
			r2.setChecked(true);
		} else if (selectTag == 2) {
			r3.setChecked(true);
		} else if (selectTag == 3) {
			r4.setChecked(true);
		} else if (selectTag == 4) {
			r5.setChecked(true);
		} else if (selectTag == 5) {
			r6.setChecked(true);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 选项菜单显示
		showPopuWindow();
		closeOptionsMenu();
		// Returning false keeps the standard options menu from showing; the menu key only toggles
		// the popup.
		return false;
	}

	private void showPopuWindow() {
		// Toggles the popup, animating the layout closed or open. When shown, the popup sits at
		// the bottom-right with no offset.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			layoutView.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.closelayout));
		} else {
			// 在右下角显示
			mPopupWindow.showAtLocation(mainView, Gravity.BOTTOM
					| Gravity.RIGHT, 0, 0);
			layoutView.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.open_layout));
		}
	}

	public void closeApp() {
		// Opens the store details page of a fixed package through a market URI.
		String pkg = "com.weixingift.nil.main";
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, marketUri(pkg)));
		} catch (ActivityNotFoundException e) {
			// No app store on this phone.
			e.printStackTrace();
		}
	}

	/** 获得应用的详细信息 **/
	public static Uri marketUri(String pkgName) {
		L.l("==========pkg===" + pkgName);
		return Uri.parse("market://details?id=" + pkgName);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the popup and consumes the key. Otherwise MyAppUtil.closeApp runs
			// and consumes it too, so that only the dialog's confirm button closes the app.
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				return true;
			} else {
				new MyAppUtil().closeApp(this, this);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 删除全部gridView图片
	 */
	public void deleteAllPic(ArrayList<ImageFile> shown) {
		// Runs on the worker thread started by dialog(). One database helper serves the whole loop
		// and is closed after the last message is queued.
		SQLitePicDatabase sqliteDatabase = new SQLitePicDatabase(this);
		for (int i = 0; i < shown.size(); i++) {
			String selectPicturePaths = shown.get(i).getLongName();
			// The file and its database row are removed here on the worker thread. tempName and
			// the grid change only in the handler, when message 100 arrives.
			deleteListViewAllItem(sqliteDatabase, selectPicturePaths, i);
			// 每次发送都需要新的Message，同一个Message不能重复入队
			Message message = new Message();
			message.obj = shown.get(i);
			message.what = 100;
			updateListViewHanlder.sendMessage(message);
		}
		// This message is queued after every 100 message, so the handler removes all entries
		// before it dismisses the dialog and clears the grid.
		updateListViewHanlder.sendEmptyMessage(200);
		sqliteDatabase.closeDataBase();
	}

	protected void dialog() {
		// Confirmation for deleting every picture currently in the grid, which under a filter
		// means only that kind.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认删除全部图片？");
		builder.setTitle("一键删除所有图片不留痕迹，请小心使用！");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The shown pictures are copied here, on the main thread, as its handler
						// removes each deleted file from the grid's list meanwhile.
						final ArrayList<ImageFile> shown = new ArrayList<ImageFile>();
						for (int i = 0; i < listViewAdapter.getCount(); i++) {
							shown.add((ImageFile) listViewAdapter.getItem(i));
						}
						// Deletion runs off the main thread, and the handler reports progress
						// back.
						new Thread(new Runnable() {
							public void run() {
								deleteAllPic(shown);
							}
						}).start();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 
	 * 删除对话框
	 * 
	 * @param message
	 */
	protected void delelteDialog(String message) {
		// The first call builds the dialog with a fixed wait text and does not show the given
		// message. Each later call replaces the text with the given path, so with a single file no
		// path is ever shown.
		if (null == alertDialog) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("稍等...");
			builder.setTitle("正在删除ing");
			alertDialog = builder.create();
		} else {
			alertDialog.setMessage(message);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.setDebugMode(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// mainView is a separate inflation of the same layout and serves only as the anchor passed
		// to showAtLocation. The content view's widgets are looked up with findViewById.
		mainView = this.getLayoutInflater().inflate(R.layout.main, null);
		layoutView = this.getLayoutInflater().inflate(R.layout.mainpopup, null);
		// The popup spans the full width at its content's height and holds the menu controls and
		// the filter radio group.
		mPopupWindow = new PopupWindow(layoutView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		listView = (GridView) findViewById(R.id.listView); // 获取布局中的listView
		listViewAdapter = new ListViewAdapter(this); // 获取适配器
		listView.setAdapter(listViewAdapter); // 将适配器数据传递到view中
		listViewAdapter.setDeleteInterface(this);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, arryKind);

		picCount = (TextView) findViewById(R.id.piccount);

		// Menu buttons come from the popup layout; picCount, deleteAll, the grid and the progress
		// bar come from the content view.
		morehelp = (Button) layoutView.findViewById(R.id.morehelp);

		deleteAllButton = (TextView) findViewById(R.id.deleteAll);// 删除全部标签
		deleteButton = (Button) layoutView.findViewById(R.id.deletepic);// 编辑删除
		updateButton = (Button) layoutView.findViewById(R.id.updatepic);// 刷新bt

		kindButton = (Button) layoutView.findViewById(R.id.kind); // 分类bt

		kindlayout = layoutView.findViewById(R.id.kindlayout);
		// 分类选择
		radioGroup = (RadioGroup) layoutView.findViewById(R.id.myradiogroup);
		r1 = (RadioButton) layoutView.findViewById(R.id.radion1);
		r2 = (RadioButton) layoutView.findViewById(R.id.radion2);
		r3 = (RadioButton) layoutView.findViewById(R.id.radion3);
		r4 = (RadioButton) layoutView.findViewById(R.id.radion4);
		r5 = (RadioButton) layoutView.findViewById(R.id.radion5);
		r6 = (RadioButton) layoutView.findViewById(R.id.radion6);
		radioGroup.setOnCheckedChangeListener(mChangeRadio);

		// 进度条
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Starts the first scan. Its results are handled on this same thread only after onCreate
		// returns.
		getData(SplashActivity.rootPath);

		adapter.setDropDownViewResource(R.layout.spinner_down);
		deleteAllButton.setVisibility(View.INVISIBLE);
		deleteAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bulk delete needs the access check in L; without it, a toast is shown and
				// MainAdsActivity opens.
				if (L.getJifenCountAccess(MainActivity.this)) {
					dialog();
				} else {
					Toast.makeText(MainActivity.this,
							"此功能比较霸气，需要获取经验大于0,才可使用哦！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(MainActivity.this,
							MainAdsActivity.class);
					MainActivity.this.startActivity(intent);
				}
			}
		});// 删除全部

		kindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});// 分类

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles delete mode. While it is on, a tap on an item deletes it, and the
				// delete-all label is visible.
				if (listViewAdapter.getDeleteShowFlag()) {
					listViewAdapter.setDeleteShowFlag(false);
					deleteAllButton.setVisibility(View.GONE);
				} else {
					listViewAdapter.setDeleteShowFlag(true);
					deleteAllButton.setVisibility(View.VISIBLE);
				}
				listViewAdapter.notifyDataSetChanged();
			}
		});// 删除

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the master list with a new object before rescanning, so earlier entries
				// are dropped. A scan that is still running also adds to the new list, because the
				// handler reads the field as each message arrives.
				tempName = new ArrayList<ImageFile>();
				deleteAllButton.setVisibility(View.INVISIBLE);
				listViewAdapter.setDeleteShowFlag(false);
				listViewAdapter.setArrayName(tempName);
				listViewAdapter.notifyDataSetChanged();
				getData(SplashActivity.rootPath);
			}
		});// 刷新

		morehelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listViewAdapter.setDeleteShowFlag(false);
				deleteAllButton.setVisibility(View.INVISIBLE);
				listViewAdapter.notifyDataSetChanged();
				Intent helpToMainIntent = new Intent(MainActivity.this,
						HelpActivity.class);
				startActivity(helpToMainIntent);
			}
		});// 更多帮助

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!listViewAdapter.getDeleteShowFlag()) {
					if (L.getJifenCountAccess(MainActivity.this)) {
						// The count is raised only while it is 3 or less, so it stops at 4: 3
						// becomes 4, and 4 stays 4.
						if (L.getCount(MainActivity.this) <= 3) {
							L.setPlayCount(MainActivity.this,
									L.getCount(MainActivity.this) + 1);
						}
						String selectPicturePaths = ((ImageFile) listViewAdapter
								.getItem(position)).getLongName();
						Intent intent = new Intent(MainActivity.this,
								ImageViewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						bundle.putString("picture_path", selectPicturePaths);
						// Position and path travel together in one Bundle under the extra key
						// path.
						intent.putExtra("path", bundle);
						startActivityForResult(intent, REQUEST_CODE);
					}else {
						Intent intent = new Intent(MainActivity.this,
								MainAdsActivity.class);
						MainActivity.this.startActivity(intent);
						Toast.makeText(MainActivity.this,
								"试用超过三次或者积分不大于80，请获取积分。", Toast.LENGTH_LONG).show();
					}

				} else {
					// 删除图片
					String selectPicturePaths = ((ImageFile) listViewAdapter
							.getItem(position)).getLongName();
					// In delete mode, a tap removes the tapped file at once, without confirmation.
					deleteListViewItem(selectPicturePaths, position);
				}
			}
		});// 条目点击事件

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {// 条目长按事件

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
	}

	/**
	 * 删除
	 * 
	 * @param sql
	 * @param imgPath
	 * @param position
	 */
	public void deleteListViewAllItem(SQLitePicDatabase sql, String imgPath,
			int position) {
		// The database row is removed only if the file existed, and the result of delete is not
		// looked at.
		File file = new File(imgPath);
		if (file.exists()) {
			// 删除文件
			file.delete();
			sql.deleteImageFileByName(imgPath); // 数据库删除
		}
	}

	/**
	 * 删除
	 * 
	 * @param imgPath
	 * @param position
	 */
	public void deleteListViewItem(String imgPath, int position) {
		File file = new File(imgPath);
		if (file.exists()) {
			// 删除文件
			file.delete();
			ArrayList<ImageFile> nameArrayList = listViewAdapter.getArrayList();
			// position indexes the adapter's current list. Under an extension filter that list is
			// a copy, so the entry stays in tempName until a later filter pass finds its file
			// missing and drops it.
			nameArrayList.remove(position);
			listViewAdapter.setArrayName(nameArrayList);
			listViewAdapter.notifyDataSetChanged();
			updateMainUI(); // 删除后更新更新mainUI
		}
		// The row is removed even when the file was already gone, so stale database entries are
		// cleared too.
		SQLitePicDatabase sqliteDatabase = new SQLitePicDatabase(this);
		sqliteDatabase.deleteImageFileByName(imgPath); // 数据库删除
		sqliteDatabase.closeDataBase();
	}

	/** 数据 **/
	public void getData(final String path) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Waits 200 ms before scanning; an interrupt only cuts the wait short.
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				sp.setFileSearchInterface(MainActivity.this);
				// Messages -1 and 0 bracket the blocking getPictures call, so the progress bar
				// shows while it runs.
				updateListViewHanlder.sendEmptyMessage(-1);
				sp.getPictures(path);
				updateListViewHanlder.sendEmptyMessage(0);
			}
		}).start();
	}

	/** 创建目录 **/
	public void showAlertDialog() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		// The dialog's view holds the text field from which the new folder's name is read.
		tagnewName = inflater
				.inflate(R.layout.alert_tag_new_folder, null);
		builder1.setTitle("稍等")
				.setView(tagnewName)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								tagname_edit = (EditText) tagnewName
										.findViewById(R.id.tagname_edit);
								try {
									// newDir returns 0 when the folder already exists, and the
									// toast reports that as a failure.
									int sucess = newDir(tagname_edit.getText()
											.toString());
									L.l("=====sucess:" + sucess);
									if (sucess == 0) {
										Toast.makeText(MainActivity.this,
												"创建失败！", Toast.LENGTH_LONG)
												.show();
									} else {
										Toast.makeText(MainActivity.this,
												"亲，成功咯!", Toast.LENGTH_LONG)
												.show();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create().show();
	}

	public int newDir(String bitName) throws IOException {
		int sucess = 0;
		// Creates the base folder if needed, then the named one by appending the name straight to
		// SplashActivity.pathString, so that string must end with a separator for the folder to
		// land inside it. The result is 1 whenever the named folder was absent beforehand,
		// whatever mkdir returns, and 0 otherwise. An empty name points at the base folder itself,
		// which now exists, so it gives 0.
		File dir = new File(SplashActivity.pathString);
		if (!dir.exists()) {
			dir.mkdir();
		}
		File f = new File(SplashActivity.pathString + bitName + "/");
		if (!f.exists()) {
			f.mkdir();
			sucess = 1;
		}
		return sucess;
	}

	public void fetchFile(String path) {
		// Wraps an existing file and its length in an ImageFile; a missing path posts nothing.
		// Posting through the handler moves the list change to the main thread, so this may be
		// called from the scan thread.
		File f = new File(path);
		ImageFile imgFile = null;
		long fileLength = 0;
		if (f.exists()) {
			fileLength = f.length();
			imgFile = new ImageFile(path, fileLength);
		}
		if (imgFile != null) {
			Message message = new Message();
			message.what = 1;
			message.obj = imgFile;
			updateListViewHanlder.sendMessage(message);
		}
	}

	@Override
	public void updateMainUI() {
		// Implements the adapter's callback interface registered in onCreate and is also called by
		// deleteListViewItem. It rewrites the count and size line from the adapter's current list.
		picCount.setText("[共" + listViewAdapter.getCount() + "张]"
				+ "["
				+ L.getFileSizeM(listViewAdapter.getAllSize()) + "]");
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. Returned extras carrying position scroll the grid to that
		// item; without extras, the grid stays where it is.
		switch (requestCode) {
		case 1:
			int position = 0;
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					position = bundle.getInt("position");
					listView.setSelection(position);
				}
			}
			break;

		default:
			break;
		}
	}

}
