package com.renreria.tinyscanfree.MoreBacthProcess;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Message;
import android.util.Log;

import com.renreria.ActivityUtils.Counter_Atomiclong;
import com.renreria.ActivityUtils.CropPointDataUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;

/**
 * Batch page processing screen: each page is cropped, filtered and written back to its files on a
 * worker thread, with progress reported to the handler.
 */
public class Activity_MoreProcess1 extends BaseActivity {

    private Context context;
    private MyApplication mapp;
    /**
     * One-based number of the page whose thumbnail is selected; page index i matches it when i
     * equals num - 1.
     */
    private int num = 1;
    private ArrayList<MoreProcess_allImageprocessDao> current_imageprocessDao_list;
    private File cacheLocation;
    private Activity_MoreProcess1 mActivity;
    private String compressJpeg_Path;
    private SharedPreferences preferences;

    /**
     * Processes page i in place. Only pages that were not added automatically and are in state 0
     * or 2 are touched; any other state, such as 1 once processed, leaves the page as it is. Any
     * exception is reported to the handler as message 13, and the page keeps its previous state
     * because state 1 is set only after the final file is written.
     */
    private void processImageMethod(final int i) {
        MoreProcess_allImageprocessDao current_imageprocessDao = current_imageprocessDao_list.get(i);  //获取到当前的图片DAO类实例对象
        try {
            long ptt=System.currentTimeMillis();
            if (!current_imageprocessDao.getIs_addpages()) {  //判断是否为自动增加的页码
                if((current_imageprocessDao.getProcess_state()==0 || current_imageprocessDao.getProcess_state()==2)){
                        Bitmap a3_compass_image_yuan,a3_compass_image;
                        // State 0 rebuilds the original from imagepath at the stored quality (8
                        // when unset) and saves it so a later redo can start from it; state 2
                        // reads the saved original instead.
                        if(current_imageprocessDao.getProcess_state()==0){
                            //原图不存在时,重新生成原图，以备后续重做
                            a3_compass_image_yuan=CropPointDataUtils.getnewBitmap(mActivity,mapp,current_imageprocessDao.getImagepath(),preferences.getInt("image_qualtiy",8));
                            a3_compass_image=a3_compass_image_yuan;
                            //原图不存在的时候
                            File original_file = new File(current_imageprocessDao.getOriginal_imagepath());
                            // Any earlier original at this path is removed before the new one is
                            // written.
                            if (original_file.exists()) {   //判断原文件路径下的图片是否存在
                                original_file.delete();    //删除原图
                            }
                            OutputStream original_os = new BufferedOutputStream(new FileOutputStream(original_file));
                            a3_compass_image_yuan.compress(Bitmap.CompressFormat.JPEG, 90, original_os);
                            original_os.flush();
                            original_os.close();
                        }else if(current_imageprocessDao.getProcess_state()==2){ //有原图存在时，直接查找原图，以备后续后续重做
                            a3_compass_image=BitmapFactory.decodeStream(new FileInputStream(new File(current_imageprocessDao_list.get(i).getOriginal_imagepath())));
                        }else{
                            a3_compass_image=null;
                        }
                        //截取裁边区域
                        Bitmap a3_compass_image_cut = null;
                        int [] imageCrop = null;   //保存截取点
                        // Manual crop points come from the view and are divided by its scale to
                        // reach image pixels; with a scale of 0.5, a point at x 300 maps to x 600.
                        // A scale of 0 keeps the points unchanged instead of dividing by zero.
                        if(current_imageprocessDao_list.get(i).getCropImageView3() != null){   //判断是否有手动调整
                            //若图片有被手动调整过裁边
                            //根据倍数信息，返回相应的截图点到数组mCropData中
                            int [] point =current_imageprocessDao.getCropImageView3().getPoint();
                            int[] mCropData =new int[8];
                            float mBaseCropRate=current_imageprocessDao_list.get(i).getScale();  //获取缩放的倍数

                            for (int index = 0; index < 8; index++) {
                                if(mBaseCropRate!=0){ //为了防止分母为0的问题
                                    mCropData[index] = (int) (point[index]/mBaseCropRate);
                                }else {
                                    mCropData[index] = point[index];
                                }
                            }
                            // The stored edges, and srcData further down, keep the unscaled view
                            // points, not the image pixels in mCropData.
                            Point left = new Point(point[0], point[1]);
                            Point top = new Point(point[2], point[3]);
                            Point right = new Point(point[4], point[5]);
                            Point bottom = new Point(point[6], point[7]);
                            //背景图数据对应的裁剪边
                            current_imageprocessDao.setLeft(left);
                            current_imageprocessDao.setTop(top);
                            current_imageprocessDao.setRight(right);
                            current_imageprocessDao.setBottom(bottom);
                            a3_compass_image_cut = CropPointDataUtils.getCropBitmap(a3_compass_image, mCropData);  //截取图像
                            imageCrop = point;
                            current_imageprocessDao.setIs_auto_crop(true);
                        } else {
                            // Auto crop applies when the preference is missing; when it is turned
                            // off, the whole image is used and the page is flagged as not auto
                            // cropped.
                            if (preferences.getBoolean("is_auto_crop", true)) {
                                //若配置为先自动裁边，则按自动裁边的边来裁
                                imageCrop = CropPointDataUtils.getimageCrop_dada(mActivity, cacheLocation, a3_compass_image, i);   //通过算法得到的参数值
                                int[] mCropData = CropPointDataUtils.getCropData(a3_compass_image.getWidth(), a3_compass_image.getHeight(), imageCrop);
                                //根据传入数组来进行图片截取
                                a3_compass_image_cut = CropPointDataUtils.getCropBitmap(a3_compass_image, mCropData);   //截取图像
                                current_imageprocessDao.setIs_auto_crop(true);
                            } else {
                                a3_compass_image_cut = a3_compass_image;
                                current_imageprocessDao.setIs_auto_crop(false);
                            }
                        }
                        // The crop result replaces any earlier file at the crop path.
                        File newFile = new File(current_imageprocessDao_list.get(i).getCurrent_cropimage_imagepath());
                        if (newFile.exists()) {   //判断文件路径下的图片是否存在
                            newFile.delete();    //删除旧的裁剪图
                        }
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(newFile));
                        a3_compass_image_cut.compress(Bitmap.CompressFormat.JPEG, 90, os);
                        os.flush();
                        os.close();
                        //更新小图显示
                        if (i==num-1) {  //判断当前处理的i值是否与当前选中的小图数值一致
                            loadcurrentSmallImageBitmap(); //重新加载小图
                        }
                        //后续处理操作
                        int pass_processid=current_imageprocessDao.getProcess_id();
                        int pass_lastpstid=current_imageprocessDao.getProcess_lastid();
                        Bitmap process_bitmap=a3_compass_image_cut;
                        if (process_bitmap!=null){
                            if(pass_processid==0){
                                if(pass_lastpstid==7){ //彩色1
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_2,  process_bitmap);
                                }else if(pass_lastpstid==8){ //彩色2
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_1,  process_bitmap);
                                }else if(pass_lastpstid==9){ //彩色3
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE,  process_bitmap);
                                }else if(pass_lastpstid==10){ //彩色4
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_1M,  process_bitmap);
                                }else if(pass_lastpstid==11){ //彩色5
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_2M,  process_bitmap);
                                }
                            }else if(pass_processid==2){//黑白自定义
                                if(pass_lastpstid==1){ //黑白1
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_2,  process_bitmap);
                                }else if(pass_lastpstid==2){ //黑白2
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_1,  process_bitmap);
                                }else if(pass_lastpstid==3){ //黑白3
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE,  process_bitmap);
                                }else if(pass_lastpstid==4){ //黑白4
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_1M,  process_bitmap);
                                }else if(pass_lastpstid==5){ //黑白5
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_2M,  process_bitmap);
                                }
                            }else if(pass_processid==3){//灰色
                                process_bitmap= GPUImageWrapper.processGrayscale(context,  process_bitmap);  //处理成灰色
                            }else if(pass_processid==5){//彩色(优化版)
                                if(pass_lastpstid==19){ //彩色1Y
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_2Y,  process_bitmap);
                                }else if(pass_lastpstid==20){ //彩色2Y
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_1Y,  process_bitmap);
                                }else if(pass_lastpstid==21){ //彩色3Y
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASEY,  process_bitmap);
                                }else if(pass_lastpstid==22){ //彩色4Y
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_1MY,  process_bitmap);
                                }else if(pass_lastpstid==23){ //彩色5Y
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_2MY,  process_bitmap);
                                }
                            }else if(pass_processid==6){// 黑白 (优化版)
                                if(pass_lastpstid==13){ //黑白1Y
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_2Y,  process_bitmap);
                                }else if(pass_lastpstid==14){ //黑白2Y
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_1Y,  process_bitmap);
                                }else if(pass_lastpstid==15){ //黑白3Y
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASEY,  process_bitmap);
                                }else if(pass_lastpstid==16){ //黑白4Y
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_1MY,  process_bitmap);
                                }else if(pass_lastpstid==17){ //黑白5Y
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_2MY,  process_bitmap);
                                }
                            }else if(pass_processid==1){ //亮度自定义
                                if(pass_lastpstid==25){ //彩色1L
                                    // Contrast is applied before brightness at the same strength;
                                    // family 7 keeps the same order.
                                    process_bitmap= GPUImageWrapper.processContrast(context, GPUImageWrapper.eBlurSize.BLURSIZE_2,  process_bitmap);
                                    process_bitmap= GPUImageWrapper.processBrightness(context, GPUImageWrapper.eBlurSize.BLURSIZE_2,  process_bitmap);
                                }else if(pass_lastpstid==26){ //彩色2L
                                    process_bitmap= GPUImageWrapper.processContrast(context, GPUImageWrapper.eBlurSize.BLURSIZE_1,  process_bitmap);
                                    process_bitmap= GPUImageWrapper.processBrightness(context, GPUImageWrapper.eBlurSize.BLURSIZE_1,  process_bitmap);
                                }else if(pass_lastpstid==27){ //彩色3L
                                    process_bitmap= GPUImageWrapper.processContrast(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE,  process_bitmap);
                                    process_bitmap= GPUImageWrapper.processBrightness(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE,  process_bitmap);
                                }else if(pass_lastpstid==28){ //彩色4L
                                    process_bitmap= GPUImageWrapper.processContrast(context, GPUImageWrapper.eBlurSize.BLURSIZE_1M,  process_bitmap);
                                    process_bitmap= GPUImageWrapper.processBrightness(context, GPUImageWrapper.eBlurSize.BLURSIZE_1M,  process_bitmap);
                                }else if(pass_lastpstid==29){ //彩色5L
                                    process_bitmap= GPUImageWrapper.processContrast(context, GPUImageWrapper.eBlurSize.BLURSIZE_2M,  process_bitmap);
                                    process_bitmap= GPUImageWrapper.processBrightness(context, GPUImageWrapper.eBlurSize.BLURSIZE_2M,  process_bitmap);
                                }
                            }else if (pass_processid==7){//亮度标准
                                process_bitmap= GPUImageWrapper.processContrast1(context,  process_bitmap);  //处理亮度,默认值一
                                process_bitmap= GPUImageWrapper.processBrightness1(context,  process_bitmap);
                            }
                            // The final image overwrites currentprocess_imagepath. Its length,
                            // crop points, state 1 and rotation 0 are stored only after this write
                            // completes.
                            File file_processing = new File(current_imageprocessDao.getCurrentprocess_imagepath());
                            OutputStream os3 = new BufferedOutputStream(new FileOutputStream(file_processing));
                            process_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os3);  //处理的最终图片文件,存储地址在currentprocess_imagepath
                            os3.flush();
                            os3.close();
                            current_imageprocessDao.setCurrentprocess_image_length(file_processing.length());  //更新长度
                            current_imageprocessDao.setSrcData(imageCrop);
                            current_imageprocessDao.setProcess_state(1); //将当前处理标记改为已经处理过的状态
                            current_imageprocessDao.setDegree(0); //处理完毕,旋转角度归0

                            current_imageprocessDao_list.set(i, current_imageprocessDao);
                            //判断缓存中原先是否存在上次操作的未删除的编辑缓存图，如果存在则删除，进行替换
                            if(mapp.getmMemoryCache().get(current_imageprocessDao.getCurrentprocess_imagepath())!=null){
                                mapp.getmMemoryCache().remove(current_imageprocessDao.getCurrentprocess_imagepath());
                            }
                        }
                        // process_bitmap can be the very object held in a3_compass_image, for
                        // instance when auto crop is off and no filter matched, so each recycle
                        // checks isRecycled first.
                        if(process_bitmap!=null && !process_bitmap.isRecycled()){
                            process_bitmap.recycle();
                        }
                        //释放内存
                        if(a3_compass_image!=null&&!a3_compass_image.isRecycled()){
                            a3_compass_image.recycle();
                        }
                        Log.i("TAG","=======ptt===="+(System.currentTimeMillis()-ptt));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg=new Message();
            msg.what=13;
            handler.sendMessage(msg);
        }
    }

    /**
     * Processes every page on a fixed pool sized by mapp.getThreads(). The counter is reset before
     * any task is submitted so progress counts only this run. With an empty list no task runs, and
     * neither 780 nor 781 is sent.
     */
    private void process_allimage_more() {
        int tp = mapp.getThreads();
        ExecutorService exec = Executors.newFixedThreadPool(tp);
        String process=getResources().getString(R.string.processing);
        showProgressDialog2("",process,0);  // 显示加载中提示
        Counter_Atomiclong.setCurrentValueinit();
        for (int i = 0; i <current_imageprocessDao_list.size() ; i++) {
            final int pt=i;
            // 开始批量处理
            exec.execute(new Runnable() {

                @Override
                public void run() {
                    processImageMethod(pt); //执行后续处理方法
                    // The counter advances even when a page failed, since processImageMethod
                    // catches its exceptions, so the count can still reach the list size.
                    Counter_Atomiclong.addOne(); //添加计数
                    Message msg=new Message();
                    msg.what=780;
                    msg.obj=getResources().getString(R.string.processing);
                    // Progress is truncated to a whole percent: 3 of 8 pages gives 37.
                    int progress_value=(int)((((float)Counter_Atomiclong.getValue())/((float)current_imageprocessDao_list.size()))*100);
                    msg.arg1=progress_value;
                    handler.sendMessage(msg);
                    // Completion (781) is sent when the count reaches the list size or progress
                    // reads 100. A task finishing at the same time can also read the full count,
                    // so the handler may receive 781 more than once.
                    if(String.valueOf(Counter_Atomiclong.getValue()).equals(String.valueOf(current_imageprocessDao_list.size())) || progress_value==100){
                        Message msg2=new Message();
                        msg2.what=781;
                        handler.sendMessage(msg2);   //执行完毕
                    }
                }
            });
        }
    }

    /**
     * Drops the cached thumbnail of the selected page and asks the handler (776, page index in
     * arg1) to reload it.
     */
    private void loadcurrentSmallImageBitmap() {
        Process_Smallimage_Utils.delete_small_cache(mapp,compressJpeg_Path, num - 1);
        Message m2=new Message();
        m2.what=776;
        m2.arg1=num-1;
        handler.sendMessage(m2);

    }
}
