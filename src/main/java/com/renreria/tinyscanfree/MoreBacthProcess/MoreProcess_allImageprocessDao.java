/*
 * Holds the per-page state for one image in a batch: several file paths, a stored file length,
 * ids, an int array, four Point values, a rotation value, a scale, flags and a CropImageView3. The
 * class does no processing itself; its values are only set and read through getters and setters.
 * Among the adapters here, MoreCrop_ViewPager_Adapter reads the crop view. MoreprocessAdapter
 * reads the add-pages flag, the crop and current process paths, and the stored length.
 */
package com.renreria.tinyscanfree.MoreBacthProcess;

import android.graphics.Point;

import com.renreria.views.CropImageView3;

import java.util.Arrays;

/**
 * A plain mutable bean. The setters assign references as given, so the array, the Points and the
 * view are shared with whoever set them.
 */
public class MoreProcess_allImageprocessDao {
	private String imagepath;
	private String original_imagepath;
	private String current_cropimage_imagepath;
	private String currentprocess_imagepath;
	/**
	 * MoreprocessAdapter compares this with 200 * 1024 bytes to pick a loading path. It is set
	 * apart from the path, so it is whatever the caller stored, not a length read from the file.
	 */
	private long currentprocess_image_length;
	private int process_id;
	private int process_lastid;
	private int[] srcData;
	private Point left ;
	private Point top ;
	private Point right ;
	private Point bottom ;
	/**
	 * A view held inside a data object. MoreCrop_ViewPager_Adapter moves this same instance
	 * between the pages it builds for the entry.
	 */
	private CropImageView3 cropImageView3;
	private boolean isfull ;
	/**
	 * Starts at 0; no other value is given a meaning in this class.
	 */
	private int process_state = 0 ;
	private float scale;

	private boolean is_process_crop = false;
	private boolean is_auto_crop = false ;
	/**
	 * When true, MoreprocessAdapter shows an add-page button for this entry in place of a photo.
	 */
	private boolean is_addpages = false ;

	/**
	 * Starts at 0, as does scale by field default.
	 */
	private float degree = 0;

	public float getDegree() {
		return degree;
	}

	public void setDegree(float degree) {
		this.degree = degree;
	}

	public boolean getIs_addpages() {
		return is_addpages;
	}

	public void setIs_addpages(boolean is_addpages) {
		this.is_addpages = is_addpages;
	}

	public boolean getIs_auto_crop() {
		return is_auto_crop;
	}

	public void setIs_auto_crop(boolean is_auto_crop) {
		this.is_auto_crop = is_auto_crop;
	}
	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}
	public boolean isIs_process_crop() {
		return is_process_crop;
	}

	public void setIs_process_crop(boolean is_process_crop) {
		this.is_process_crop = is_process_crop;
	}

	public Point getLeft() {
		return left;
	}

	public void setLeft(Point left) {
		this.left = left;
	}

	public Point getTop() {
		return top;
	}

	public void setTop(Point top) {
		this.top = top;
	}

	public Point getRight() {
		return right;
	}

	public void setRight(Point right) {
		this.right = right;
	}

	public Point getBottom() {
		return bottom;
	}

	public void setBottom(Point bottom) {
		this.bottom = bottom;
	}

	public CropImageView3 getCropImageView3() {
		return cropImageView3;
	}

	public void setCropImageView3(CropImageView3 cropImageView3) {
		this.cropImageView3 = cropImageView3;
	}

	public boolean getIsfull() {
		return isfull;
	}

	public void setIsfull(boolean full) {
		this.isfull = full;
	}

	public int getProcess_state() {
		return process_state;
	}

	public void setProcess_state(int process_state) {
		this.process_state = process_state;
	}
	public int[] getSrcData() {
		return srcData;
	}

	public void setSrcData(int[] srcData) {
		this.srcData = srcData;
	}
	public long getCurrentprocess_image_length() {
		return currentprocess_image_length;
	}

	public void setCurrentprocess_image_length(long currentprocess_image_length) {
		this.currentprocess_image_length = currentprocess_image_length;
	}

	/**
	 * Every field keeps its default until set: null for paths, the array, the Points and the view;
	 * 0 for the numbers; false for the flags.
	 */
	public MoreProcess_allImageprocessDao() {
	}

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	

	/**
	 * Arrays.toString prints the contents of srcData, or "null" when it is unset. The Points and
	 * the view use their own toString.
	 */
	@Override
	public String toString() {
		return "MoreProcess_allImageprocessDao{" +
				"imagepath='" + imagepath + '\'' +
				", original_imagepath='" + original_imagepath + '\'' +
				", current_cropimage_imagepath='" + current_cropimage_imagepath + '\'' +
				", currentprocess_imagepath='" + currentprocess_imagepath + '\'' +
				", currentprocess_image_length=" + currentprocess_image_length +
				", process_id=" + process_id +
				", process_lastid=" + process_lastid +
				", srcData=" + Arrays.toString(srcData) +
				", left=" + left +
				", top=" + top +
				", right=" + right +
				", bottom=" + bottom +
				", cropImageView3=" + cropImageView3 +
				", isfull=" + isfull +
				", process_state=" + process_state +
				", scale=" + scale +
				", is_process_crop=" + is_process_crop +
				", is_auto_crop=" + is_auto_crop +
				'}';
	}

	public String getOriginal_imagepath() {
		return original_imagepath;
	}

	public void setOriginal_imagepath(String original_imagepath) {
		this.original_imagepath = original_imagepath;
	}

	public String getCurrent_cropimage_imagepath() {
		return current_cropimage_imagepath;
	}

	public void setCurrent_cropimage_imagepath(String current_cropimage_imagepath) {
		this.current_cropimage_imagepath = current_cropimage_imagepath;
	}

	public String getCurrentprocess_imagepath() {
		return currentprocess_imagepath;
	}

	public void setCurrentprocess_imagepath(String currentprocess_imagepath) {
		this.currentprocess_imagepath = currentprocess_imagepath;
	}

	public int getProcess_id() {
		return process_id;
	}

	public void setProcess_id(int process_id) {
		this.process_id = process_id;
	}

	public int getProcess_lastid() {
		return process_lastid;
	}

	public void setProcess_lastid(int process_lastid) {
		this.process_lastid = process_lastid;
	}
}
