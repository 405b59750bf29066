/*
 * Static helpers that run GPUImage filters over a bitmap and return the filtered copy, plus one
 * that builds a loading dialog. Each filter method creates its own GPUImage, sets one filter and
 * calls getBitmapWithFilterApplied, so no state is shared between calls. The Uri overloads first
 * go through decodeFile, which reads the content stream into bytes with readStream and decodes
 * them with getPicFromBytes, scaled down by a power of two. eBlurSize either supplies the float
 * handed to a filter constructor or, for contrast and brightness, picks one of five preset levels.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.R;

public class GPUImageWrapper {
	
	/**
	 * Preset levels whose float is passed straight to filter constructors such as
	 * blackAndWhiteFilter, colorFilter and GPUImageBoxblurAndGrayscaleFilter; BLURSIZE_2, for
	 * example, carries 24.
	 */
	public enum eBlurSize {
	      BLURSIZE_2(2*12),
		  BLURSIZE_1(12),
		  BLURSIZE_BASE(6),
		  BLURSIZE_1M(3),
	      BLURSIZE_2M(1),
		  BLURSIZE_2Y(10 * 12),
		  BLURSIZE_1Y(100),
		  BLURSIZE_BASEY(80),
		  BLURSIZE_1MY(65),
		  BLURSIZE_2MY(40);

		  private float _value;
	      eBlurSize(float value) { _value = value; }
	      public float getValue() { return _value; }
	}
	
	
	/**
	 * Builds a fresh GPUImage for every call, so several calls can run without sharing filter
	 * state.
	 */
	public static Bitmap processGrayscale(Context context, Bitmap img){
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(new GPUImageGrayscaleFilter());
		return gpuImage.getBitmapWithFilterApplied(img);
	}
	
	public static Bitmap processSharpen(Context context, float sharpenValue, Bitmap img){
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(new GPUImageSharpenFilter(sharpenValue));
		return gpuImage.getBitmapWithFilterApplied(img);
	}
	
	/**
	 * The enum constant's float becomes the blackAndWhiteFilter argument, e.g. BLURSIZE_BASE gives
	 * 6.
	 */
	public static Bitmap processFastAdaptiveThreshold(Context context,eBlurSize eFastValue, Bitmap img){
		blackAndWhiteFilter gpuFilter = new blackAndWhiteFilter(eFastValue.getValue());
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(gpuFilter);
		return gpuImage.getBitmapWithFilterApplied(img);
	}
	
	/**
	 * Only which constant is passed matters here, not its float: the five non-Y constants map from
	 * 0.8 up to 1.8, and every Y constant falls to the else branch and gets 1.2, the same as
	 * BLURSIZE_BASE.
	 */
	public static Bitmap processContrast(Context context,eBlurSize eFastValue, Bitmap img){
		float f = 1.2f;
		if (eFastValue == eBlurSize.BLURSIZE_2) {
			f = 0.8f;
		} else if (eFastValue == eBlurSize.BLURSIZE_1) {
			f = 1.0f;
		} else if (eFastValue == eBlurSize.BLURSIZE_BASE) {
			f = 1.2f;
		} else if (eFastValue == eBlurSize.BLURSIZE_1M) {
			f = 1.5f;
		} else if (eFastValue == eBlurSize.BLURSIZE_2M) {
			f = 1.8f;
		} else {
			f = 1.2f;
		}
		
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(new GPUImageContrastFilter(f));
		return gpuImage.getBitmapWithFilterApplied(img);
	}
	
	/**
	 * Same selection as processContrast, but as a brightness offset from -0.2 to 0.2;
	 * BLURSIZE_BASE and every Y constant give 0.0.
	 */
	public static Bitmap processBrightness(Context context,eBlurSize eFastValue, Bitmap img){
		float f = 0;
		if (eFastValue == eBlurSize.BLURSIZE_2) {
			f = -0.2f;
		} else if (eFastValue == eBlurSize.BLURSIZE_1) {
			f = -0.1f;
		} else if (eFastValue == eBlurSize.BLURSIZE_BASE) {
			f = 0.0f;
		} else if (eFastValue == eBlurSize.BLURSIZE_1M) {
			f = 0.1f;
		} else if (eFastValue == eBlurSize.BLURSIZE_2M) {
			f = 0.2f;
		} else {
			f = 0.0f;
		}
		
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(new GPUImageBrightnessFilter(f));
		return gpuImage.getBitmapWithFilterApplied(img);
	}
	
	public static Bitmap processContrast1(Context context, Bitmap img){
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(new GPUImageContrastFilter(1.6f));
		return gpuImage.getBitmapWithFilterApplied(img);
	}
	
	public static Bitmap processBrightness1(Context context, Bitmap img){
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(new GPUImageBrightnessFilter(0.25f));
		return gpuImage.getBitmapWithFilterApplied(img);
	}
	
	/**
	 * Chains three filters in order: grayscale, then box blur sized by the enum value, then
	 * adaptive threshold. The list and a null third argument go to
	 * GPUImage.getBitmapForMultipleFilters.
	 */
	public static void domyown(eBlurSize size,Bitmap img) {
				
		GPUImageGrayscaleFilter grayFilter = new GPUImageGrayscaleFilter();
		GPUImageBoxblurAndGrayscaleFilter boxFilter = new GPUImageBoxblurAndGrayscaleFilter(size.getValue());
		GPUImageAdaptiveThresholdFilter adaptFilter = new GPUImageAdaptiveThresholdFilter();
		
		List<GPUImageFilter> list = new ArrayList<GPUImageFilter>();
		list.add(grayFilter);
		list.add(boxFilter);
		list.add(adaptFilter);
		
		GPUImage.getBitmapForMultipleFilters(img, list,null);
	}
	
	/**
	 * If the Uri can't be read or decoded, decodeFile yields null and that null bitmap is handed
	 * to the filter.
	 */
	public static Bitmap processFastAdaptiveThreshold(Context context,eBlurSize eFastValue, Uri uri) {
		return processFastAdaptiveThreshold(context, eFastValue, decodeFile(context, uri));
	}
	
	public static Bitmap processCannyEdgeDetection(Context context, Bitmap img){
		GPUImageFilter filter = new GPUImageCannyEdgeDetectionFilter();
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(filter);
		return gpuImage.getBitmapWithFilterApplied(img);
	}
	
	public static Bitmap processCannyEdgeDetection(Context context, Uri uri) {
		return processCannyEdgeDetection(context, decodeFile(context, uri));
	}
	
	private static Bitmap processBoxblurAndGrayscale(Context context,Bitmap img, eBlurSize size) {
		GPUImage gpuImage = new GPUImage(context);
		GPUImageFilter filter = new GPUImageBoxblurAndGrayscaleFilter(size.getValue());
		gpuImage.setFilter(filter);
		return gpuImage.getBitmapWithFilterApplied(img);
    }
	
	/**
	 * The int size goes straight to the GPUImageRGBClosingFilter constructor.
	 */
	public static Bitmap processRGBClosing(Context context, int size, Uri uri){
		return processRGBClosing(context, size, decodeFile(context, uri));
	}
	
    public static Bitmap processRGBClosing(Context context,int size, Bitmap img) {
        GPUImage gpuImage = new GPUImage(context);
        GPUImageRGBClosingFilter filter = new GPUImageRGBClosingFilter(size);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied(img);
    }
    
    /**
     * Any exception while opening or reading is printed and swallowed, leaving data null, so
     * getPicFromBytes returns null instead of throwing.
     */
    private static Bitmap decodeFile(Context context,Uri imageUri) {
		Bitmap b = null;
		byte[] data = null;
		ContentResolver resolver = context.getContentResolver();
		try {
			InputStream inputStream = resolver.openInputStream(Uri.parse(imageUri.toString()));
			data = readStream(inputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		b = getPicFromBytes(data);
		return b;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1. The finally block closes the
	 * input stream even when a read throws.
	 */
	private static byte[] readStream(InputStream inputStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			while ((len = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			inputStream.close();
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		return data;
	}
	
	/**
	 * Decodes in two passes. The first only fills outWidth and outHeight, without allocating
	 * pixels. The second decodes at a power-of-two inSampleSize chosen from those bounds.
	 */
	private static Bitmap getPicFromBytes(byte[] bytes) {
		if (bytes != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;		
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			int w = 1024;
			int h = 1024;
			// Integer division gives how many whole 1024-pixel spans each side holds, e.g.
			// 4000x3000 gives scaleX 3 and scaleY 2.
			int scaleX = opts.outWidth / w;
			int scaleY = opts.outHeight / h;		
			int div = 1; 
			// Doubles div while either scale is at least twice div, ending at the largest power of
			// two not above the larger scale: scale 3 stops at div 2, scale 4 stops at div 4, and
			// scales of 0 or 1 keep div 1. For 4000x3000 this decodes at 2000x1500.
			while (scaleX / div / 2 >= 1 || scaleY / div / 2 >= 1) { 
			    div *= 2; 
			}
			BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
			decodeOpts.inSampleSize = div;
			// This pass uses fresh options with inSampleSize div, so the image decodes downscaled
			// by that factor.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOpts);
		}
		// Reached only when decodeFile could not read any bytes.
		return null;
	}
	
	/**
	 * Decodes the Uri and applies plain grayscale; the size argument is not read.
	 */
	public static Bitmap processTestFitler(Context context,int size, Uri uri){
		Bitmap img = decodeFile(context, uri);
		GPUImageGrayscaleFilter filter = new GPUImageGrayscaleFilter();
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(filter);
		return gpuImage.getBitmapWithFilterApplied(img);
	}
	
	public static Bitmap processLightGrayscale(Context context, Bitmap img){
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(new GPUImageLightGrayscaleFilter());
		return gpuImage.getBitmapWithFilterApplied(img);
	}
	
	public static Bitmap processFastDocument(Context context,eBlurSize eFastValue, Uri uri) {
		return processFastDocument(context, eFastValue, decodeFile(context, uri));
	}
	
	/**
	 * Same pattern as processFastAdaptiveThreshold, but the enum float feeds colorFilter.
	 */
	public static Bitmap processFastDocument(Context context,eBlurSize eFastValue, Bitmap img) {
		colorFilter gpuFilter = new colorFilter(eFastValue.getValue());
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(gpuFilter);
		return gpuImage.getBitmapWithFilterApplied(img);
	}
	
	/**
	 * Takes a raw float instead of an enum, so values other than the presets can be passed to
	 * GPUImageFastAdaptiveThresholdFilter.
	 */
	public static Bitmap testprocessFastAdaptiveThreshold(Context context,float f, Bitmap img){

		GPUImageFastAdaptiveThresholdFilter gpuFilter = new GPUImageFastAdaptiveThresholdFilter(f);
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(gpuFilter);
		return gpuImage.getBitmapWithFilterApplied(img);
	}
	
	public static Bitmap testprocessFastDocument(Context context,float f, Bitmap img) {

		GPUImageFastDocumentFilter gpuFilter = new GPUImageFastDocumentFilter(f);
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(gpuFilter);
		return gpuImage.getBitmapWithFilterApplied(img);
	}
	
	/**
	 * Delegates to the rotation overload with rotation 0.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		return createLoadingDialog(context, 0);
	}
	
	/**
	 * Inflates the loading_dialog layout with no parent, starts loading_animation on the img view
	 * and wraps the dialog_view layout in a dialog using the loading_dialog style. The dialog is
	 * returned unshown, so the caller must show and dismiss it.
	 */
	public static Dialog createLoadingDialog(Context context, int rotation){
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		
		// Rotates the whole content layout by the given number of degrees.
		layout.setRotation(rotation);
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		// The match-parent params make the layout fill the dialog window.
		loadingDialog.setContentView(layout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));// 设置布局
		return loadingDialog;
	}
	
	/**
	 * Returns 1 whatever sizes are passed.
	 */
	private static int getFitnessImageSize(Context context,
			int nActualImageWidth, int nActualImageHeight,
			int nExpectImageWidth, int nExpectImageHeight) {
		int s = 1;
		return s;
	}
}
