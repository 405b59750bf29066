/*
 * Loads bitmaps on background threads and hands them to a Handler that updates views on the thread
 * that created this loader. One path decodes a single image file through BitmapTools.getPhoto2
 * with 400, 400. It shows the result in imageView or dragImageView, depending on position. The
 * other path takes the first '*'-separated entry of faxInfoDao.getPath() and either renders page 0
 * of a PDF or decodes and rotates an image. It then sets the bitmap on the list row tagged
 * position_tag and caches it. The handler reads these instance fields when each message arrives,
 * so a later call's values replace an earlier call's.
 */
package com.obrevio.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.ListView;

import com.welrodor.simpleapp.adpter.FaxInfoDao;
import com.welrodor.utils.ACache;
import com.itextpdf.text.pdf.PdfReader;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.renreria.ActivityUtils.CropPointDataUtils;
import com.renreria.views.DragImageView;
import com.studio.topscanner.R;

import java.io.File;
import java.io.IOException;

public class ImageLoader {
	private ImageView imageView;
	private ListView mListview;
	private DragImageView dragImageView;
	private int position;
	private int position_tag;
	private ACache aCache;
	private FaxInfoDao faxInfoDao;
	private PdfReader reader;
	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructs this ImageLoader; what 1 comes from the single-image loader and 3 from the list
	 * loader.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {// 更新图片的显示
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// position 1 targets imageView and 2 targets dragImageView; any other value drops
				// the bitmap.
				switch (position) {
				case 1:
					imageView.setImageBitmap((Bitmap) msg.obj);
					break;
				case 2:
					dragImageView.setmDrawable(new BitmapDrawable((Bitmap) msg.obj));
					dragImageView.invalidate();
					break;
				}
				break;

			case 3:
				// If the tagged row is not currently attached, findViewWithTag returns null and
				// nothing is shown or cached.
				ImageView view = (ImageView) mListview.findViewWithTag(position_tag);
				if (view != null) {
					if (((Bitmap) msg.obj) != null) {
						view.setImageBitmap((Bitmap) msg.obj);
						// The cache key is the uuid converted to a String.
						aCache.put(faxInfoDao.getUuid() + "", (Bitmap)msg.obj);
					} else {
						// A null bitmap, from a missing file, a page-less PDF or a caught render
						// exception, paints the row white.
						view.setImageResource(R.color.white);
					}
				}
				break;
			}

		};
	};

	/**
	 * 启动一个线程加载并显示图片
	 */
	public void showImageByThread(ImageView imageView, final DragImageView dragImageView, final String path,
			int position) {
		this.imageView = imageView;
		this.dragImageView = dragImageView;
		this.position = position;
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				Bitmap bitmap = null;
				bitmap = BitmapTools.getPhoto2(path, 400, 400);
				msg.obj = bitmap;
				msg.what = 1;
				handler.sendMessage(msg);
			};
		}.start();
	}

	public void showImageByThread(final Context context, final ListView mListview, final FaxInfoDao faxInfoDao,
			final int position_tag, final ACache aCache) {
		this.mListview = mListview;
		this.position_tag = position_tag;
		this.aCache = aCache;
		this.faxInfoDao = faxInfoDao;
		new Thread() {
			@Override
			public void run() {
				if (faxInfoDao.getPath() != null) {
					Message msg = new Message();
					Bitmap bitmap = null;
					// Several paths may be joined by '*'; only the first is previewed, e.g.
					// "a.jpg*b.jpg" uses "a.jpg".
					String[] s = faxInfoDao.getPath().split("[*]");
					if(s.length>0){
						if(s[0].contains(".pdf")){
							try {
								bitmap = getImageBitmap(context, s[0]);
							} catch (Exception e) {
								e.printStackTrace();
							} 
						}else{
							File file = new File(s[0]);
							if (file.exists()) {
								bitmap = BitmapTools.getPhoto2(s[0], 170, 240);
								// A nonzero angle, e.g. 90, copies the decoded bitmap rotated by
								// that angle with filtering so it displays upright.
								int rotate =CropPointDataUtils.getImageOrientation(s[0]);
								if (rotate != 0) {
									Matrix m = new Matrix();
									m.postRotate(rotate);
									Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, // x开始位置
											0, // y开始位置
											bitmap.getWidth(), // 需要的宽度
											bitmap.getHeight(), // 需要的高度
											m, // 旋转矩阵
											true);
									bitmap = bmp2;
								}
							}
						}
							
					}
					msg.obj = bitmap;
					msg.what = 3;
					// Sent even when bitmap is null, so the row still gets the white fallback.
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Renders only page 0 into a fixed 200 by 300 RGB_565 bitmap, stretched regardless of page
	 * shape; returns null when the file is absent or has no pages.
	 */
	private Bitmap getImageBitmap(Context context, String filePath) throws IOException {
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		final PdfiumCore core = new PdfiumCore(context);

		ParcelFileDescriptor afd = context.getContentResolver()
				.openFileDescriptor(Uri.fromFile(new File(filePath)), "r");
		PdfDocument pdfDocument = null;
		try {
		pdfDocument = core.newDocument(afd);

		int pageNum = 0;
		int pageCount = core.getPageCount(pdfDocument);
		if (pageCount > 0) {

			core.openPage(pdfDocument, pageNum);

			Bitmap bit = Bitmap.createBitmap(200, 300, Bitmap.Config.RGB_565);
			core.renderPageBitmap(pdfDocument, bit, pageNum, 0, 0, 200, 300);
			return bit;
		}
		return null;
		} finally {
			if (pdfDocument != null) {
				core.closeDocument(pdfDocument);
			}
			afd.close();
		}
	}
}
