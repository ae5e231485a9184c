package com.normedex.mains;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.normedex.lu.model.GetPicture;
import com.normedex.lu.model.ImageFile;
import com.normedex.mains.kuaituchakan.R;

import java.util.ArrayList;

/**
 * The grid's adapter: one vlist cell a picture, its thumbnail loaded through GetPicture, and a
 * delete mark on every cell while the delete flag is set. The viewer reads the grid's list
 * through instance().
 */
public class ListViewAdapter extends BaseAdapter {

	public interface deleteInterfaceUpdateView {
		void updateMainUI();
	}

	private static ListViewAdapter listViewAdapter = null;

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<ImageFile> arrayName = new ArrayList<ImageFile>();
	private boolean deleteShowFlag = false;
	private deleteInterfaceUpdateView deleteInterface = null;
	private GetPicture getPicture = new GetPicture();

	public ListViewAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		listViewAdapter = this;
	}

	/**
	 * The adapter built last, which is the grid's.
	 */
	public static ListViewAdapter instance() {
		return listViewAdapter;
	}

	public void setDeleteInterface(deleteInterfaceUpdateView deleteInterface) {
		this.deleteInterface = deleteInterface;
	}

	/**
	 * Keeps the list itself, not a copy; null empties the grid. The main screen's count line
	 * follows.
	 */
	public void setArrayName(ArrayList<ImageFile> arrayName) {
		this.arrayName = arrayName;
		if (deleteInterface != null) {
			deleteInterface.updateMainUI();
		}
	}

	public ArrayList<ImageFile> getArrayList() {
		return arrayName;
	}

	public void setDeleteShowFlag(boolean deleteShowFlag) {
		this.deleteShowFlag = deleteShowFlag;
	}

	public boolean getDeleteShowFlag() {
		return deleteShowFlag;
	}

	/**
	 * The bytes of all the pictures shown.
	 */
	public long getAllSize() {
		long size = 0;
		for (int i = 0; i < getCount(); i++) {
			size += arrayName.get(i).getLength();
		}
		return size;
	}

	@Override
	public int getCount() {
		return arrayName == null ? 0 : arrayName.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayName.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.vlist, null);
		}
		final ImageView img = (ImageView) convertView.findViewById(R.id.img);
		final String path = arrayName.get(position).getLongName();
		// A recycled cell may get its old picture's callback; the tag tells which picture it shows.
		img.setTag(path);
		img.setImageBitmap(getPicture.loadBitmap(mContext, path, new GetPicture.ImageCallback() {
			public void imageLoaded(Bitmap mbitmap) {
				if (path.equals(img.getTag())) {
					img.setImageBitmap(mbitmap);
				}
			}
		}));
		convertView.findViewById(R.id.delete).setVisibility(deleteShowFlag ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
