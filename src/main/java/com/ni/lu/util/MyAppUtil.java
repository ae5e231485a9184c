/*
 * Shows an exit dialog that recommends other apps and lets the user quit or cancel. closeApp first
 * fills the shared pkgs list, then builds the dialog. The dialog's ListView draws each pkgs entry
 * through ListViewAdapter. Tapping a row opens that package's store page through a market URI,
 * "确定退出程序" finishes the activity, and "取消" only dismisses the dialog.
 */
package com.ni.lu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.normedex.mains.kuaituchakan.R;

import java.util.ArrayList;

public class MyAppUtil {
	/**
	 * Shared by the adapter and the row click listener. Because the adapter holds this same list,
	 * a clicked position indexes the entry that was drawn in that row.
	 */
	private ArrayList<pkgInfo> pkgs = new ArrayList<pkgInfo>();	
	
	// 初始化推荐应用列表
	private void initPkg() {
		String name = null;
		String info = null;
		String pkgUrl = null;
		int imgId;

		name = "微生日";
		info = "非常好用、精致的生日提醒、管理软件，能微信分享、查看今日运势等功能。";
		pkgUrl = "com.weixingift.nil.main";
		imgId = R.drawable.my_app_weixingift;
		pkgInfo pInfo = new pkgInfo(name, info, pkgUrl, imgId);
		pkgs.add(pInfo);
		
		name = "txt电子书阅读器";
		info = "一款非常受欢迎的阅读器，功能强大，用着舒服，推荐到360手机助手下载。";
		pkgUrl = "com.pp.zlibrary.singletxtbook";
		imgId = R.drawable.my_app_txtyuedu;
		pkgInfo pInfo1 = new pkgInfo(name, info, pkgUrl, imgId);
		pkgs.add(pInfo1);

		name = "看图猜诗句";
		info = "看图的意境猜猜古诗词句，比较体现文化水平，中华文化博大精深在于诗经。";
		pkgUrl = "com.crazypoem.main";
		imgId = R.drawable.my_app_crazypoem;
		pkgInfo pInfo2 = new pkgInfo(name, info, pkgUrl, imgId);
		pkgs.add(pInfo2);
	}


	/**
	 * initPkg must run before initDialog because the adapter reads pkgs when it is set. Each call
	 * appends the three entries again, so a second call on the same instance lists six rows.
	 */
	public void closeApp(Context context, Activity activity) {

		initPkg();

		initDialog(context, activity);
	}

	public static Uri marketUri(String pkg) {
		return Uri.parse("market://details?id=" + pkg);
	}

	public void initDialog(final Context context, final Activity activity) {
		LinearLayout linearLayoutMain = new LinearLayout(context);
		linearLayoutMain.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		final ListView listView = new ListView(context);
		listView.setFadingEdgeLength(0);
		ListViewAdapter listAdapter = new ListViewAdapter(context);
		listAdapter.setArray(pkgs);
		listView.setAdapter(listAdapter);
		linearLayoutMain.addView(listView);

		// Creating and Building the Dialog
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("同作者的好软件推荐").setView(linearLayoutMain)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setPositiveButton("确定退出程序",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
						
					}
				}).create();

		// Taps outside the dialog do not dismiss it, so it closes through the buttons or the back
		// key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		
		// Attaching the listener after show() still works, because it only runs on later taps.
		// With no app to handle the market URI, the exception is logged and the dialog stays open.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							marketUri(pkgs.get(position).urlString)));
				} catch (ActivityNotFoundException e) {
					// No app store on this phone.
					e.printStackTrace();
				}
			}
		});
	}

	public class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<pkgInfo> array = new ArrayList<pkgInfo>();
		private LayoutInflater mInflater;

		public ListViewAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * Keeps the caller's list reference rather than a copy, so later changes to that list show
		 * up after the next redraw.
		 */
		public void setArray(ArrayList<pkgInfo> name) {
			array = name;
		}

		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public Object getItem(int position) {
			return array.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions. For example, the third app has id 2.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no view to recycle. Its child views are
			// cached in a ViewHolder stored as the tag, so a recycled row skips findViewById.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.myapp_dialog_main_item, null);

				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.info.setText(array.get(position).infoString);
			holder.name.setText(array.get(position).nameString);
			holder.img.setImageResource(array.get(position).imgId);
			holder.img.setId(position);
			return convertView;
		}

		public final class ViewHolder {
			public ImageView img;
			public TextView name;
			public TextView info;
		}
	}

	/**
	 * urlString holds a package name rather than a full link, and marketUri turns it into a store
	 * URI. imgId is a drawable resource id.
	 */
	class pkgInfo {
		String nameString;
		String infoString;
		String urlString;
		int imgId;
		
		public pkgInfo(String name, String info, String url, int id) {
			nameString = name;
			infoString = info;
			urlString = url;
			imgId = id;
		}

	}
}
