/*
 * Builds seven small preview images of one page, one for each processing mode, on a background
 * thread, saves them as JPEG files in a cache directory, and hands the list of saved files to a
 * Handler. It also drops the matching previews from the application's memory cache.
 * getProcess_small_image decodes the source scaled with 400x600 bounds, or a bundled placeholder,
 * and empties the cache directory. It then runs each mode's GPUImageWrapper filters, rotates the
 * result by the given degree and writes it at JPEG quality 95. A static flag shared by all calls
 * lets only one generation run at a time.
 */
package com.renreria.tinyscanfree.MoreBacthProcess;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.Utils;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;

/*
 * 多页处理功能，给每一页做预演功能的生成；所以生成的小图需要保存在cache目录中
 * 需要预演的有七种；
 * 图片名称分别为 process_bw1.jpg、process_auto.jpg、process_bw2.jpg、process_photo.jpg、process_color1.jpg、process_color2.jpg、process_gray.jpg，前面加上随机的uuid
 */
public class Process_Smallimage_Utils {

	/**
	 * Set before the worker thread starts and cleared just before the result message is sent;
	 * while it is true, new requests return at once.
	 */
	private static boolean isrun_process_smallimage = false;
	
	/*
	 * 删除在内存中缓存的设置完后，对应的小图需要更新对应小图，所以需要把原来缓存的小图清除
	 * 不需要是否是原图
	 */
	public static void delete_small_cache(MyApplication application,String cachekey,int degainrotate) {
		String cache_key=null;
		String process_mode_string;
		int process_mode;
		// Walks the seven mode indexes 0 to 6, and each case pairs a file-name suffix with that
		// same index, so the default branch is not reached.
		for (int i = 0; i < 7; i++) {
			process_mode_string="";
			switch (i) {
				case 0:
					process_mode_string="process_bw1.jpg";
					process_mode=0;
					break;
				case 1:
					process_mode_string="process_auto.jpg";
					process_mode=1;
					break;
				case 2:
					process_mode_string="process_bw2.jpg";
					process_mode=2;
					break;
				case 3:
					process_mode_string="process_photo.jpg";
					process_mode=3;
					break;
				case 4:
					process_mode_string="process_color1.jpg";
					process_mode=4;
					break;
				case 5:
					process_mode_string="process_color2.jpg";
					process_mode=5;
					break;
				case 6:
					process_mode_string="process_gray.jpg";
					process_mode=6;
					break;
				default:
					process_mode=0;
					break;
			}
			
			// The key is the page key, then the suffix, then the mode index, then the rotation;
			// for example "abc", mode 2 and rotation 90 give "abcprocess_bw2.jpg290", so only
			// entries for this exact rotation are removed.
			cache_key=cachekey+process_mode_string+process_mode+degainrotate;
			if (application.getmMemoryCache().get(cache_key)!=null) {
				application.getmMemoryCache().remove(cache_key);
			}

		}
	}
	
	
	public static void getProcess_small_image(final Activity mActivity,final String imagepath,final String processsmallcachepath,
                                              final int currentpostion,final float degree,final Handler mhandler) {
		// If a generation is already running, this call does nothing and the handler gets no
		// message for this page.
		if (!isrun_process_smallimage) {

			// Each call creates its own list, which only the worker thread fills and which travels
			// in the message.
			final ArrayList<Process_SmallImage_dao> process_small_image_path_list=new ArrayList<Process_SmallImage_dao>();
			isrun_process_smallimage = true;
			process_small_image_path_list.clear();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A new random prefix for each run gives every run distinct file names, such
					// as "<uuid>_process_gray.jpg".
					String uuid=Utils.getUUID()+"_";
					Bitmap bitmaptemp=null;
					// The bundled placeholder is used when the path is null, empty, missing or a
					// zero-length file.
					if (imagepath!=null && !imagepath.equals("")) {
						File small = new File(imagepath);
						if (small.exists() && small.length() > 0)
						{
							bitmaptemp=BitmapTools.resizeImage3(imagepath, 400.0F, 600.0F, mActivity);
						}
						else {
							bitmaptemp= BitmapFactory.decodeResource(mActivity.getResources(),
									R.mipmap.process_mode_originalimage);
						}
					}
					else {
						bitmaptemp= BitmapFactory.decodeResource(mActivity.getResources(),
								R.mipmap.process_mode_originalimage);
					}
					
					// Every file from the previous run is removed before writing; a missing
					// directory is created with mkdir, which makes only one level.
					File delete_file=new File(processsmallcachepath);
					if(delete_file.exists()){
						File[] delete_files = delete_file.listFiles();
						if (delete_files != null) {
							for (File f : delete_files) {
								Utils.clearFile(f);
							}
						}
					}
					else {
						delete_file.mkdir();
					}
					
					Bitmap processbitmap= null;
					String cacheavaliable="";
					int process_mode=0;
					// The label comes from string resources, and "1" or "2" is appended to tell
					// apart the two black-and-white modes and the two color modes.
					String process_mode_string=mActivity.getResources().getString(R.string.bw)+"1";
					if (bitmaptemp!=null) {
						//生成七种处理模式的小图
						for (int i = 0; i < 7; i++) {
							// Modes 0 and 2 both use adaptive threshold and differ only in blur
							// size, BASE or BASEY; modes 4 and 5 do the same with
							// processFastDocument; modes 1 and 3 chain contrast and then
							// brightness.
							switch (i) {
								case 0:
									cacheavaliable=uuid+"process_bw1.jpg";
									process_mode_string=mActivity.getResources().getString(R.string.bw)+"1";
									processbitmap=GPUImageWrapper.processFastAdaptiveThreshold(mActivity, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, bitmaptemp);
									process_mode=0;
									break;
								case 1:
									process_mode_string=mActivity.getResources().getString(R.string.auto);
									cacheavaliable=uuid+"process_auto.jpg";
									Bitmap auto_bitamp1=GPUImageWrapper.processContrast1(mActivity, bitmaptemp);
									processbitmap=GPUImageWrapper.processBrightness1(mActivity, auto_bitamp1);
									process_mode=1;
									break;
								case 2:
									process_mode_string=mActivity.getResources().getString(R.string.bw)+"2";
									cacheavaliable=uuid+"process_bw2.jpg";
									processbitmap=GPUImageWrapper.processFastAdaptiveThreshold(mActivity, GPUImageWrapper.eBlurSize.BLURSIZE_BASEY, bitmaptemp);
									process_mode=2;
									break;
								case 3:
									process_mode_string=mActivity.getResources().getString(R.string.photo);
									cacheavaliable=uuid+"process_photo.jpg";
										Bitmap contrast_bitmap = GPUImageWrapper.processContrast(mActivity,
												GPUImageWrapper.eBlurSize.BLURSIZE_BASE, bitmaptemp);
										processbitmap = GPUImageWrapper.processBrightness(mActivity,
												GPUImageWrapper.eBlurSize.BLURSIZE_BASE, contrast_bitmap);
									process_mode=3;
									break;
								case 4:
									process_mode_string=mActivity.getResources().getString(R.string.color)+"1";
									cacheavaliable=uuid+"process_color1.jpg";
									processbitmap= GPUImageWrapper.processFastDocument(mActivity,GPUImageWrapper.eBlurSize.BLURSIZE_BASE,bitmaptemp);
									process_mode=4;
									break;
								case 5:
									process_mode_string=mActivity.getResources().getString(R.string.color)+"2";
									cacheavaliable=uuid+"process_color2.jpg";
									processbitmap= GPUImageWrapper.processFastDocument(mActivity,GPUImageWrapper.eBlurSize.BLURSIZE_BASEY,bitmaptemp);
									process_mode=5;
									break;
								case 6:
									process_mode_string=mActivity.getResources().getString(R.string.gray);
									cacheavaliable=uuid+"process_gray.jpg";
									 processbitmap= GPUImageWrapper.processGrayscale(mActivity, bitmaptemp);
									process_mode=6;
									break;
							}
							
							// A mode whose filter returns null is skipped, so the list can hold
							// fewer than seven entries.
							if (processbitmap != null) {
								// The path is plain concatenation, so processsmallcachepath must
								// end with a separator.
								File out_file=new File(processsmallcachepath+cacheavaliable);
								if (out_file.exists()) {
									out_file.delete();
								}
								OutputStream outputStream = null;
									try {
										outputStream = new BufferedOutputStream(new FileOutputStream(out_file));
										Matrix matrix = new Matrix();// 创建操作图片用的矩阵对象
										matrix.postRotate(degree);//执行图片的旋转动作
										// The rotation goes into the saved preview only, while the
										// shared source stays unrotated for the next mode.
										processbitmap=Bitmap.createBitmap(processbitmap, 0, 0, processbitmap.getWidth(), processbitmap.getHeight(), matrix, true);
										processbitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
										outputStream.flush();
										outputStream.close();
										// An entry is added only after the file is written,
										// flushed and closed; an IOException skips it.
										Process_SmallImage_dao mprocess_SmallImage_dao=new Process_SmallImage_dao(
												processsmallcachepath+cacheavaliable, process_mode_string, process_mode, currentpostion);
										process_small_image_path_list.add(mprocess_SmallImage_dao);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}catch (IOException e) {
										e.printStackTrace();
									}
									finally {
										if (outputStream != null) {
											try {
												outputStream.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
										// Recycling the saved result frees its pixel memory before
										// the next mode allocates its own.
										if (processbitmap != null && !processbitmap.isRecycled()) {
											processbitmap.recycle();
				                        }
									}
									processbitmap = null;
								
								
							}
						}
					}
					
					// All seven filters read the same source bitmap, so it is recycled only after
					// the loop.
					if (bitmaptemp != null && !bitmaptemp.isRecycled()) {
						bitmaptemp.recycle();
						bitmaptemp = null;
                    }
					// The flag is cleared before sending, so code that reacts to the message can
					// start a new run at once.
					isrun_process_smallimage = false;
	                Message mMessage = new Message();
	                // The receiver recognizes this result by what 777, finds the preview list in
	                // obj and the page position in arg1.
	                mMessage.what = 777;
	                mMessage.obj=process_small_image_path_list;
	                mMessage.arg1=currentpostion;
	                mhandler.sendMessage(mMessage);
				}
			}).start();
		}
	}

}
