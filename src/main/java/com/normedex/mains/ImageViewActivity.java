/*
 * Shows one picture full-screen in a custom view that pans, pinch-zooms and tints it through a
 * shared 4x5 color matrix. Four seek bars in a popup write into carray, and each change is copied
 * into the view with setValues and redrawn. A single tap toggles the popup. A horizontal drag,
 * when the whole picture fits on screen, moves through the pictures held by ListViewAdapter and
 * tracks the index in position. The popup's buttons render the view to a bitmap to save it, share
 * it or set it as wallpaper, and the back key returns the changed position to the caller.
 */
package com.normedex.mains;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.ni.lu.util.ColorUtil;
import com.ni.lu.util.L;
import com.ni.lu.util.MColor;
import com.ni.lu.util.WeiboShareUtil;
import com.normedex.lu.model.GetPicture;
import com.normedex.mains.kuaituchakan.R;
import com.normedex.sinaweibo.net.WeiboException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The view, popup and seek-bar listeners share the activity's bitmap, path, position and carray
 * fields, so the view always draws whichever picture the latest swipe loaded.
 */
public class ImageViewActivity extends Activity {

	/**
	 * Intent extra holding the background color as an int; onCreate falls back to the value of
	 * MColor(0,0,0) when it is absent.
	 */
	public static final String BACKGROUND_COLOR_KEY ="bgColor";
	
	
	private View tagnewName;						//保存对话框的view
	private EditText tagname_edit;					//文件名输入框
	public PopupWindow mPopupWindow;				//popupwindow
	
	private View layoutView;						//popupwindow的view
	
	private Button save;							//保存图片
	private Button share;							//分享图片
	private Button dealpic;							//设置壁纸
	
	/**
	 * 变色seekbar
	 */
	private SeekBar yanseSeekBar,baoheSeekBar_red,

	baoheSeekBar_green,baoheSeekBar_blue;			//颜色seekbar
	
	
	
	private ImageView imgView;						//自定义的绘图view
	private MColor myBgColor;						//背景颜色
	private Bitmap myBitmap;						//图片
	private String picturePathString = null;		//图片路径String
	/**
	 * Flipped on every tap that toggles the popup, but showPopuWindow decides by isShowing, so
	 * this flag only records the toggles.
	 */
	private boolean flag = true;					//popuwindow是否显示的标记。
	
	
	/**
	 * Row-major 4x5 color matrix with rows R, G, B, A. Indices 0, 6 and 12 scale red, green and
	 * blue; indices 4, 9 and 14 add a brightness offset. The listeners below overwrite these
	 * slots.
	 */
	final private float[] carray={
			1,0,0,0,100,  
			0,1,0,0,100,
			0,0,1,0,0,
			0,0,0,1,0};							//初始化，给色彩矩阵，改变色彩效果用
	
	float rate=0;
	/**
	 * 通过seekbar的刻度取相应对应的参数值。
	 */
	int total=1524;
	/**
	 * Half of total, so the seek bar's middle maps to a brightness offset of zero.
	 */
	int half=762;
	/**
	 * Saturation scale per seek-bar step: 5 / 100 = 0.05, so progress 20 gives 1.0 and progress
	 * 100 gives 5.0.
	 */
	float baoheRate=0;
	float baoheTotal=5;
	float baoheHalf=2.5f;
	float zhuanRate=0;
	int zhuanTotal=360;
	float panRate=0;
	float panTotal=4;
	
	/**
	 * 图片在ListViewAdapter列表中的位置position
	 */
	int position=0;
	/**
	 * Index the activity opened with; onKeyDown compares it with position to decide whether to
	 * report a new index.
	 */
	int firstPosition=0;
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		// The inner ImageView is a plain View subclass drawing myBitmap itself, not the platform
		// widget of the same name.
		imgView = new ImageView();
		setContentView(imgView);
		
		layoutView = getLayoutInflater().inflate(R.layout.controlpopup, null);
		mPopupWindow = new PopupWindow(layoutView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		
		save=(Button)layoutView.findViewById(R.id.savepic);//保存图片btn
		share=(Button)layoutView.findViewById(R.id.sinashare);//分享图片btn
		dealpic=(Button)layoutView.findViewById(R.id.dealpic);//设置壁纸
		yanseSeekBar=(SeekBar)layoutView.findViewById(R.id.yanse);//变色seekbar
		
		
		 baoheSeekBar_red=(SeekBar)layoutView.findViewById(R.id.baohe_red);
		 baoheSeekBar_green=(SeekBar)layoutView.findViewById(R.id.baohe_green);
		 baoheSeekBar_blue=(SeekBar)layoutView.findViewById(R.id.baohe_blue);
		
		// 1524 / 100 gives 15.24 per step, the factor YanseListener uses to turn progress back
		// into an offset.
		rate=total/100.0f;
		 baoheRate=baoheTotal/100.0f;
		  zhuanRate=zhuanTotal/100.0f;
		 panRate=panTotal/100.0f;
		
		 
		yanseSeekBar.setOnSeekBarChangeListener(new YanseListener());
		// 762 / 15.24 = 50, so the brightness bar starts at its middle. If this changes the
		// progress, YanseListener runs and sets the three offsets to (int)(50*15.24-762)/3 = 0.
		yanseSeekBar.setProgress((int) (half/rate));
		
		baoheSeekBar_red.setOnSeekBarChangeListener(new BaoheListenerRed());
		// 1 / 0.05 = 20; the same cast puts each channel bar at unit scale, and the listener
		// writes back 20 * 0.05 = 1.0.
		baoheSeekBar_red.setProgress((int) (carray[0]/baoheRate));
		
		baoheSeekBar_green.setOnSeekBarChangeListener(new BaoheListenerGreen());
		baoheSeekBar_green.setProgress((int) (carray[6]/baoheRate));
		
		baoheSeekBar_blue.setOnSeekBarChangeListener(new BaoheListenerBlue());
		baoheSeekBar_blue.setProgress((int) (carray[12]/baoheRate));
		
		save.setOnClickListener(buttonClickListener);
		share.setOnClickListener(buttonClickListener);
		dealpic.setOnClickListener(buttonClickListener);
		
		Intent intent = getIntent();
		// The default goes through MColor's int form so the same constructor handles both the
		// extra and the fallback.
		myBgColor = new MColor(intent.getIntExtra(BACKGROUND_COLOR_KEY, new MColor(0, 0, 0).getIntValue()));
		
		/**
		 * 带action启动时，从key_filename读取图片
		 */
		if(intent.getAction()!=null){
			
			Bundle bundle = intent.getExtras();
			
			if(bundle.containsKey("key_filename")){
				picturePathString=bundle.getString("key_filename");//获取文件路径
				myBitmap = new GetPicture().getBitmapFromURI(picturePathString);//获取图片
			}
		}else if(intent.getAction()==null){
		
		/**
		 * 从列表传入的路径和位置
		 */
		Bundle bundle = intent.getBundleExtra("path");
		// A launch without an action comes from the list, which must supply a "path" bundle with
		// picture_path and position.
		picturePathString=bundle.getString("picture_path");
		position=bundle.getInt("position");
		firstPosition=position;
		
		if(picturePathString!=null&&!picturePathString.equals("")){
			myBitmap = new GetPicture().getBitmapFromSdcard(picturePathString);
		}
		}
		// Any loading failure ends here with myBitmap null; onDraw then paints only the
		// background.
		if (myBitmap == null) {
			Toast.makeText(this, "图片为空,可能文件已被删除。", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void showPopuWindow(){
		
		// One method both opens and closes the popup, so taps and the menu key act as a toggle.
		if(mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}else{
			mPopupWindow.showAtLocation(imgView,
					Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
			
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycled here; onDraw checks isRecycled so a late redraw does not touch the freed
		// pixels.
		if (myBitmap != null) {
			myBitmap.recycle();
		}
		myBitmap =null;
	}

	/**
	 * 保存原图的对话框
	 */
	public void showAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		tagnewName = LayoutInflater.from(getApplicationContext()).inflate(R.layout.alert_tag_new_name, null);
		builder.setTitle("保存文件，只需填文件名，默认png")
		.setView(tagnewName)
		.setPositiveButton("确定 ", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 tagname_edit=(EditText)tagnewName.findViewById(R.id.tagname_edit);
				 // Takes myBitmap as loaded, so this save leaves out the color matrix, zoom and
				 // pan that the popup's save button keeps.
				 Bitmap image=myBitmap;
				 int sucess;
				try {
					// saveMyBitmap returns 0 when the name is already taken and 1 after writing;
					// an IOException from the file calls reaches the catch.
					sucess = saveMyBitmap(image,SplashActivity.picPath,tagname_edit.getText().toString());
					L.l("=====sucess:"+sucess);
					if(sucess==0){
						Toast.makeText(ImageViewActivity.this, "失败，已经有此文件！", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(ImageViewActivity.this, "成功咯，亲!", Toast.LENGTH_LONG).show();
					}
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(ImageViewActivity.this, "保存失败", Toast.LENGTH_LONG).show();
				}
				
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.cancel();
			}
		}).create().show();
	}

	/**
	 * Draws a window of myBitmap chosen by myZoomFactor and the pan offsets myDx/myDy, and turns
	 * touches into pan, swipe, pinch and tap actions.
	 */
	private class ImageView extends View {
		private final Paint myPaint = new Paint();
		
		/**
		 * Pan offsets in bitmap pixels from the centered position; shift clamps them so the
		 * visible window stays inside the bitmap.
		 */
		private volatile int myDx = 0;
		private volatile int myDy = 0;
		
		/**
		 * Screen pixels per bitmap pixel; set only by the pinch gesture, which applies no bounds.
		 */
		private volatile float myZoomFactor = 1;
		private boolean myMotionControl;
		private int mySavedX;
		private int mySavedY;
		/**
		 * Squared finger distance when the pinch began; -1 means no pinch baseline is held.
		 */
		private float myStartPinchDistance2;
		private float myStartZoomFactor;		
		private float[] array=new float[20];
		private boolean myHaveNotMove;
		
		
		/**
		 * Copies the 20 matrix values so onDraw uses a snapshot rather than the activity's live
		 * array.
		 */
		public void setValues(float[] values)
	    {
	      for (int i = 0; i < 20; i++)
	    	  array[i] = values[i];
	    }
		public ImageView() {
			super(ImageViewActivity.this);
			myHaveNotMove = true;
			myStartPinchDistance2 = -1;
		}

		@Override
		protected void onDraw(Canvas canvas) {
	    	
			// Clears the whole canvas to the background color before drawing, so areas the bitmap
			// doesn't cover show that color.
			myPaint.setColor(ColorUtil.rgb(myBgColor));
			canvas.drawColor(myPaint.getColor());
			final int w = getWidth();
			final int h = getHeight();
			
			if (myBitmap != null && !myBitmap.isRecycled()) {
				final int bw = (int) (myBitmap.getWidth() * myZoomFactor);
				final int bh = (int) (myBitmap.getHeight() * myZoomFactor);
				
				// Starts with a source window equal to the screen size in bitmap pixels; each axis
				// then either centers the whole bitmap or slides this window.
				final Rect src = new Rect(0, 0, (int) (w / myZoomFactor), (int) (h/ myZoomFactor));
				final Rect dst = new Rect(0, 0, w, h);
				// When the zoomed width fits, the full width is drawn centered: screen 480, bitmap
				// 200 at zoom 1 gives dst 140 to 340.
				if (bw <= w) {
					src.left = 0;
					src.right = myBitmap.getWidth();
					dst.left = (w - bw) / 2;
					dst.right = dst.left + bw;
				} else {
					final int bWidth = myBitmap.getWidth();
					final int pWidth = (int) (w / myZoomFactor);
					// Centers the window and then moves it by -myDx, clamped to the bitmap: bitmap
					// 1000, window 480 gives 260 centered, and myDx 100 gives 160.
					src.left = Math.min(bWidth - pWidth, Math.max((bWidth - pWidth) / 2 - myDx, 0));
					src.right += src.left;
				}
				if (bh <= h) {
					src.top = 0;
					src.bottom = myBitmap.getHeight();
					dst.top = (h - bh) / 2;
					dst.bottom = dst.top + bh;
				} else {
					final int bHeight = myBitmap.getHeight();
					final int pHeight = (int) (h / myZoomFactor);
					src.top = Math.min(bHeight - pHeight, Math.max((bHeight - pHeight) / 2 - myDy, 0));
					src.bottom += src.top;
				}
				
				// The matrix is rebuilt on each draw, so seek-bar changes show up on the next
				// invalidate.
				ColorMatrix cm = new ColorMatrix();  
				cm.set(array);
				myPaint.setColorFilter(new ColorMatrixColorFilter(cm));
				canvas.drawBitmap(myBitmap, src, dst, myPaint);
			}
			
				
		}
		
		
		final int updateIntervalMillis=500;		//滑动切换更改间隔
		/**
		 * Earliest time the next swipe may change the picture; each swipe pushes it 500 ms ahead.
		 */
		long progressTime = System.currentTimeMillis()+updateIntervalMillis;		
		private void shift(int dx, int dy) {
			if (myBitmap == null || myBitmap.isRecycled()) {
				return;
			}
			final int w = (int)(getWidth() / myZoomFactor);
			final int h = (int)(getHeight() / myZoomFactor);
			final int bw = myBitmap.getWidth();
			final int bh = myBitmap.getHeight();
			long currentTime = System.currentTimeMillis();
			// A swipe changes the picture only when the whole bitmap fits on screen at the current
			// zoom and both the swipe and tap cooldowns have expired.
			if(w>bw && h>bh && currentTime>progressTime &&currentTime> candoTime){//判断缩放比例,手滑动切换图片
				progressTime = currentTime+updateIntervalMillis;
				 candoTime=System.currentTimeMillis()+updateDoubleMillis;
				 
				L.l("===dx:"+dx+"====dy:"+dy);
				 // A leftward drag (negative dx) goes to the next list entry; anything else, zero
				 // included, goes to the previous one.
				 if(dx<0){
					 position++;
					 // An index outside the adapter's range is stepped back and reported with a
					 // toast, so position stays on a valid entry.
					 if(position>=0&&position<ListViewAdapter.instance().getCount()){
					myBitmap=null;
					 if(ListViewAdapter.instance().getArrayList().size()>position){
					 picturePathString=ListViewAdapter.instance().getArrayList().get(position).getLongName();
						myBitmap = new GetPicture().getBitmapFromSdcard(picturePathString);
					 }
						System.gc();
						System.gc();
						postInvalidate();
					 }else if(position<0){
						 position++;
						 Toast.makeText(ImageViewActivity.this, "已经到第一张", Toast.LENGTH_SHORT).show();
					 }else {
						 position--;
						 Toast.makeText(ImageViewActivity.this, "已经到最后一张", Toast.LENGTH_SHORT).show();
					 }
				}else {
					// Rightward drag: step back one entry, with the same range check and rollback
					// as the forward case.
					position--;
					
					if(position>=0&&position<ListViewAdapter.instance().getCount()){
					
					myBitmap=null;
					if(ListViewAdapter.instance().getArrayList().size()>position){
						picturePathString=ListViewAdapter.instance().getArrayList().get(position).getLongName();
						
						myBitmap = new GetPicture().getBitmapFromSdcard(picturePathString);
					}
					System.gc();
					System.gc();
					postInvalidate();
				}else if(position<0){
					 position++;
					 
					 Toast.makeText(ImageViewActivity.this, "已经到第一张", Toast.LENGTH_SHORT).show();
				 }else {
					 position--;
					 Toast.makeText(ImageViewActivity.this, "已经到最后一张", Toast.LENGTH_SHORT).show();
				 }
				} 
			}
			
			// Panning only happens on an axis where the bitmap is larger than the window, limited
			// to ±half the excess: 1000 - 480 gives ±260.
			final int newDx = (w < bw) ? Math.max(-((bw - w) / 2), Math.min((bw - w) / 2, myDx + dx)) : myDx;
			final int newDy = (h < bh) ? Math.max(-((bh - h) / 2), Math.min((bh - h) / 2, myDy + dy)) : myDy;
			if (newDx != myDx || newDy != myDy) {
				myDx = newDx;
				myDy = newDy;
				postInvalidate();
			}
			
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// One pointer means tap or drag and two mean pinch; other pointer counts are not
			// consumed.
			switch (event.getPointerCount()) {
				case 1:
					return onSingleTouchEvent(event);
				case 2:
					return onDoubleTouchEvent(event);
				default:
					return false;
			}
		}
		
		final int updateDoubleMillis=500;		//双击间隔时间更新
		/**
		 * Earliest time a tap may toggle the popup or a swipe may change pictures. Set on each
		 * accepted tap and when a pinch ends, so a finger lifting after a pinch doesn't act as a
		 * tap.
		 */
		long candoTime = System.currentTimeMillis()+updateDoubleMillis;		
		private boolean onSingleTouchEvent(MotionEvent event) {
			final int x = (int)event.getX();
			final int y = (int)event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:	
					myMotionControl = true;
					myHaveNotMove = true;
					mySavedX = x;
					mySavedY = y;
					break;
				case MotionEvent.ACTION_MOVE:
					myMotionControl = true;
					myHaveNotMove = false;
					break;
				case MotionEvent.ACTION_UP:
					// A gesture with no ACTION_MOVE counts as a tap.
					if(myHaveNotMove){
						long currentTime = System.currentTimeMillis();
						// The tap pushes candoTime ahead before shift runs below. That makes
						// shift's cooldown test fail, so the tap's dx of 0 cannot fall into the
						// previous-picture branch.
						if(currentTime>candoTime){
							 candoTime=System.currentTimeMillis()+updateDoubleMillis;	
						 if(flag==true){
							flag=false;
							 showPopuWindow();
				           }else{
				        	   flag=true;
				        	   showPopuWindow();
				           }
						}
					}
					
					// Only the total displacement from ACTION_DOWN to ACTION_UP is applied, so the
					// picture jumps once when the finger lifts rather than following it.
					if (myMotionControl) {
						shift(x - mySavedX, y - mySavedY);
					}
					myMotionControl = false;
					break;
			}
			
			return true;
		}
		
		private boolean onDoubleTouchEvent(MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:
					final float dx2 = event.getX(0) - event.getX(1);
					final float dy2 = event.getY(0) - event.getY(1);
					// Squared distance is floored at 10 so the ratio in ACTION_MOVE never divides
					// by zero.
					myStartPinchDistance2 = Math.max(dx2 * dx2 + dy2 * dy2, 10);
					myStartZoomFactor = myZoomFactor;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Blocks taps for 500 ms after a finger lifts, since the remaining finger's
					// release would otherwise look like a tap.
					candoTime=System.currentTimeMillis()+updateDoubleMillis;	
					myStartPinchDistance2 = -1;
					break;
				case MotionEvent.ACTION_MOVE:
					final float diffX = event.getX(0) - event.getX(1);
					final float diffY = event.getY(0) - event.getY(1);
					final float distance2 = Math.max(diffX * diffX + diffY * diffY, 10);
					// If the second finger's down event was not seen, the first move sets the
					// baseline instead of zooming.
					if (myStartPinchDistance2 < 0) {
						myStartPinchDistance2 = distance2;
						myStartZoomFactor = myZoomFactor;
					} else {
						// Zoom scales with the ratio of finger distances: 100 px apart growing to
						// 200 px gives sqrt(40000/10000) = 2, doubling the start zoom.
						myZoomFactor = myStartZoomFactor * FloatMath.sqrt(distance2 / myStartPinchDistance2);
						
						postInvalidate();
					}
					break;
			}
			return true;
		}
	}
	
	/**
	 * 弹出窗口中分享、壁纸、保存按钮的监听
	 */
	private View.OnClickListener buttonClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sinashare:
				String descripString = "秀秀图分享图片";
				WeiboShareUtil weiboShareUtil = new WeiboShareUtil();
				try {
					// Captures the view as rendered, so the shared image includes the color
					// matrix, zoom and background.
					Bitmap image=getViewBitmap(imgView);
					// A timestamped name keeps saveMyBitmap from refusing the temp file as already
					// present. A failed save ends the share.
					String imageName="sina_share"+System.currentTimeMillis();
					try {
						saveMyBitmap(image, SplashActivity.picTempPath, imageName);
					} catch (Exception e) {
						break;
					}
						weiboShareUtil.share2weibo(ImageViewActivity.this, descripString, SplashActivity.picTempPath+imageName+".png");
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				break;
			case R.id.dealpic:
				try {
					setWallPapers();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case R.id.savepic:
				AlertDialog.Builder builder = new AlertDialog.Builder(ImageViewActivity.this);
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				tagnewName = inflater.inflate(R.layout.alert_tag_new_name, null);
				builder.setTitle("保存文件，只需填入文件名，默认png")
				.setView(tagnewName)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 tagname_edit=(EditText)tagnewName.findViewById(R.id.tagname_edit);
						 // Unlike showAlertDialog, this saves the rendered view rather than the
						 // raw bitmap.
						 Bitmap image=getViewBitmap(imgView);
						 int sucess;
						try {
							sucess = saveMyBitmap(image,SplashActivity.picPath,tagname_edit.getText().toString());
							L.l("=====sucess:"+sucess);
							if(sucess==0){
								Toast.makeText(ImageViewActivity.this, "失败，已有此文件名。", Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(ImageViewActivity.this, "成功咯，亲！", Toast.LENGTH_LONG).show();
							}
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(ImageViewActivity.this, "保存失败", Toast.LENGTH_LONG).show();
						}
						
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.cancel();
					}
				}).create().show();
				break;
			default:
				break;
			}
			
		}
	};
	
	 /**
	  * Writes mBitmap as path + bitName + ".png". Because path is joined as text, it must end with
	  * a separator: "/x/" and "a" give "/x/a.png". Returns 0 without writing if the file exists,
	  * otherwise 1.
	  */
	 public  int saveMyBitmap(Bitmap mBitmap,String path,String bitName)  throws IOException {  
         File dir=new File(path);
         if(!dir.exists()) {
        	 // mkdir creates only the last directory, so the parent of path must already exist.
        	 dir.mkdir();
         }
         L.l("===========dir:"+dir.exists());
         File f = new File(path+bitName + ".png");
         if(f.exists()){
        	 return 0;
         }
         f.createNewFile();
         FileOutputStream fOut = null;  
         try {  
                 fOut = new FileOutputStream(f);  
         } catch (FileNotFoundException e) {  
                 e.printStackTrace();  
         }  
         // PNG is lossless, so the quality value 100 has no effect on the output.
         mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);  
         try {  
                 fOut.flush();  
         } catch (IOException e) {  
                 e.printStackTrace();  
         }  
         try {  
                 fOut.close();  
         } catch (IOException e) {  
                 e.printStackTrace();  
         }
         return 1;
   }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The menu key toggles the popup instead of opening a menu; returning false keeps the
		// options menu from being shown.
		showPopuWindow();
		closeOptionsMenu();
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// While the popup is open, back only closes it and the activity stays.
			if(mPopupWindow .isShowing()){
				mPopupWindow.dismiss();
				return true;
			}
			// A result is set only when swiping changed the index, so the caller gets RESULT_OK
			// with the final position and otherwise no result.
			if(position!=firstPosition){
				Bundle bundle = new Bundle();
				
				bundle.putInt("position", position);
				Intent intentback = new Intent();
				intentback.putExtras(bundle);
				ImageViewActivity.this.setResult(RESULT_OK, intentback);
				
			}
			finish();
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 设置壁纸
	 * @throws IOException
	 */
	 public void setWallPapers() throws IOException{
		 // The wallpaper is the rendered view, so it carries the current color matrix, zoom and
		 // background, sized to the screen.
		 Bitmap image=getViewBitmap(imgView);//获取改变了参数后的图片
		 WallpaperManager mWallManager = WallpaperManager.getInstance(this);//设置跟参数的壁纸
		 mWallManager.setBitmap(image);
		 Toast.makeText(ImageViewActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
	 }
	 
	/**
	 * Same flow and return values as saveMyBitmap, with the directory fixed to /sdcard/Pictures/.
	 */
	public  int saveMyBitmapTo(Bitmap mBitmap,String bitName)  throws IOException {  
        File dir=new File("/sdcard/Pictures/");
        if(!dir.exists()) {
       	 dir.mkdir();
        }
        L.l("===========dir:"+dir.exists());
        File f = new File("/sdcard/Pictures/" + bitName + ".png");
        if(f.exists()){
       	 return 0;
        }
        f.createNewFile();
        FileOutputStream fOut = null;  
        try {  
                fOut = new FileOutputStream(f);  
        } catch (FileNotFoundException e) {  
                e.printStackTrace();  
        }  
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);  
        try {  
                fOut.flush();  
        } catch (IOException e) {  
                e.printStackTrace();  
        }  
        try {  
                fOut.close();  
        } catch (IOException e) {  
                e.printStackTrace();  
        }
        return 1;
  }
	 
	private Bitmap getViewBitmap(View v){  
        v.clearFocus();  
        v.setPressed(false);  
        // Saves the view's cache settings so they can be restored after the capture.
        boolean willNotCache = v.willNotCacheDrawing();  
        v.setWillNotCacheDrawing(false);  
        int color = v.getDrawingCacheBackgroundColor();  
        v.setDrawingCacheBackgroundColor(0);  
        
        // A cache built with another background color is dropped so the rebuilt one uses
        // background 0.
        if (color != 0) {  
            v.destroyDrawingCache();  
        }  
        v.buildDrawingCache();  
        Bitmap cacheBitmap = v.getDrawingCache();  
        if (cacheBitmap == null) {  
            return null;  
        }  
        // The cache bitmap is copied before destroyDrawingCache below, so the returned bitmap
        // stays valid afterwards.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);  
        v.destroyDrawingCache();  
        v.setWillNotCacheDrawing(willNotCache);  
        v.setDrawingCacheBackgroundColor(color);  
        
        return bitmap;  
} 
	
	
	class YanseListener implements SeekBar.OnSeekBarChangeListener{

		int everyYanse=0;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			 // Maps progress to one shared offset for R, G and B. The int cast applies before the
			 // division by 3: progress 100 gives 762/3 = 254, and progress 0 gives -254.
			 everyYanse=(int) (progress*rate-half)/3;
			 L.l("==========8888===<<<<<<<<<<<half:"+everyYanse);
			 carray[4]=everyYanse;
			 carray[9]=everyYanse;
			 carray[14]=everyYanse;
			 imgView.setValues(carray);					//设置属性
			 imgView.invalidate();						//刷新
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
		
	}
	class BaoheListenerRed implements SeekBar.OnSeekBarChangeListener{
		float everyBaohe=0.0f;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			// Progress times 0.05 becomes the red scale in carray[0]; the green and blue listeners
			// below do the same for indices 6 and 12.
			everyBaohe=progress*baoheRate;
			carray[0]=everyBaohe;
			imgView.setValues(carray);					//设置属性
			imgView.invalidate();						//刷新
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
	}
	class BaoheListenerGreen implements SeekBar.OnSeekBarChangeListener{
		float everyBaohe=0.0f;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			everyBaohe=progress*baoheRate;
			carray[6]=everyBaohe;
			imgView.setValues(carray);					//设置属性
			imgView.invalidate();						//刷新
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
	}
	class BaoheListenerBlue implements SeekBar.OnSeekBarChangeListener{
		float everyBaohe=0.0f;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			everyBaohe=progress*baoheRate;
			L.l("=============<<<<<<<<<<<half:"+everyBaohe);
			carray[12]=everyBaohe;
			imgView.setValues(carray);					//设置属性
			imgView.invalidate();						//刷新
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
	}
	class BaoheListenerFirst implements SeekBar.OnSeekBarChangeListener{
		float everyBaohe=0.0f;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			// Computes progress times 3.6 into its own field and writes nothing to carray or the
			// view.
			everyBaohe=progress*zhuanRate;
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
	}
}
