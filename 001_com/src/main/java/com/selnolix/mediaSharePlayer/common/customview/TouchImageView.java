/*
 * Shows one decoded bitmap drawn through a Matrix and lets the hosting ImagePlayerActivity and
 * touch gestures move, zoom and rotate it. setArgment must run first, because it records the
 * screen size and builds the gesture detector, and decoding, fitting and touch handling all depend
 * on those. decodeImage starts a background thread that decodes the file at a reduced sample size
 * into mBitmap and posts a success or failure message to the activity's handler; updateBitmap then
 * resets the matrices and fits and centres the image. Gesture edits are built in matrix1, usually
 * starting from savedMatrix, and copied into matrix only when matrixCheck accepts them. onDraw
 * applies EXIF rotation once per image and draws the bitmap through matrix.
 */
package com.selnolix.mediaSharePlayer.common.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.selnolix.mediaSharePlayer.ImagePlayerActivity;
import com.selnolix.mediaSharePlayer.common.SimpleThread;

import java.io.File;
import java.io.IOException;

/**
 * 自定义ImageView，通过Matrix来实现图片的显示、移动、放大、缩小、旋转操作
 */
public class TouchImageView extends ImageView {
    private static final String TAG = "TouchImageView";
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int MULTIPOINTER = 2;
    /**
     * On-screen length of the bitmap's top edge, recomputed on every matrixCheck call.
     */
    private double imageWidth;
    private Bitmap mBitmap;
    private String mImagePath;
    private int mScreenWidth;
    private int mScreenHight;
    private GestureDetector mGestureDetector;
    private ImagePlayerActivity mPlayerActivity;
    /**
     * Touch position at ACTION_DOWN; drag offsets are measured from here and applied to
     * savedMatrix, not added step by step.
     */
    float x_down = 0;
    float y_down = 0;
    /**
     * Pivot for scaling and rotation, reassigned before each use.
     */
    PointF mid = new PointF();
    float oldDist = 1f;                    //多点时，手指之间的距离
    float oldRotation = 0;                 //多点时，手指之间的角度
    /**
     * The matrix actually used for drawing; both constructors replace it with the ImageView's own
     * image matrix object.
     */
    Matrix matrix = new Matrix();
    /**
     * Scratch matrix holding a candidate transform until it is accepted.
     */
    Matrix matrix1 = new Matrix();
    /**
     * Snapshot of matrix taken when a gesture starts.
     */
    Matrix savedMatrix = new Matrix();
    int mode = NONE;
    boolean matrixCheck = false;

    /**
     * Set once the EXIF orientation has been applied for the current image; updateBitmap clears it
     * so the next draw checks again.
     */
    private boolean isDraw = false;
    public TouchImageView(Context context) {
        super(context);
        matrix = getImageMatrix();       //getImageMatrix()   返回当前的图像变换矩阵
    }
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = getImageMatrix();
    }

    /**
     * Must be called before decodeImage or any touch, since the sampling, fitting, centring and
     * gesture code use these screen pixels and the detector.
     */
    public void setArgment(ImagePlayerActivity imageActivity){
        DisplayMetrics dm = new DisplayMetrics();
        imageActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHight = dm.heightPixels;
        
        mPlayerActivity = imageActivity;
        mGestureDetector = new GestureDetector(mPlayerActivity, simpleOnGestureListener);
    }


    /**
     * Needs a non-null mBitmap, because arithScaleRate reads its size. Scaling comes before
     * centring because layoutToCenter measures the image centre through the already scaled matrix.
     */
    public void updateBitmap(){
        matrix.reset();
        matrix1.reset();
        savedMatrix.reset();
        arithScaleRate();
        layoutToCenter();
        setImageBitmap(mBitmap);
        setAdjustViewBounds(true);        //调整视图边界以保持图片宽高比

        isDraw = false;
    }
    /**
     * Drops every gesture and rotation and also clears isDraw, so the EXIF rotation is applied
     * again on the next draw.
     */
    private void backToOldSize(){
        updateBitmap();
    }

    public void decodeImage(String url){
        // Kept so onDraw can read the EXIF orientation of the same file; decoding runs off the UI
        // thread.
        mImagePath = url;
        releseImage();
        new DecodeThread(url).start();
    }
    public void releseImage(){
        if(mBitmap!=null && mBitmap.isRecycled()){
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
    }

    /**
     * 将图片移动到屏幕中心
     */
    public void layoutToCenter(){
        PointF imageCenterF = getImageCenter();
        // Moves the image centre to the screen centre, using screen size rather than view size.
        // Example: centre (540,360) on 1080x1920 gives a translation of (0,600).
        float tran_x = mScreenWidth/2 - imageCenterF.x;
        float tran_y = mScreenHight/2 - imageCenterF.y;
        matrix.postTranslate(tran_x, tran_y);
    }

    /**
     * 比例缩放图片显示全图
     */
    private void arithScaleRate() {
        float scaleWidth = mScreenWidth / (float)mBitmap.getWidth();
        float scaleHeight = mScreenHight / (float)mBitmap.getHeight();
        // The smaller ratio makes the whole image fit. Example: 2160x1440 on 1080x1920 gives 0.5
        // and 1.333, so it picks 0.5 and the image becomes 1080x720.
        float scaleRate = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
        
        // Scales about the origin, which is why centring is done afterwards.
        matrix.postScale(scaleRate, scaleRate);
    }
    /**
     * 旋转图片
     * @param rotation  需要旋转的角度
     */
    public void rotate(float rotation){
        if(mBitmap!=null){
            mid = getImageCenter();
            matrix1.postRotate(rotation, mid.x, mid.y);
            matrix1.set(savedMatrix);
            matrix1.set(matrix);
            // The rotation pivots on the current image centre and is applied to a copy of matrix.
            // Unlike zoom, it is not passed through matrixCheck.
            matrix1.postRotate(rotation, mid.x, mid.y);
            
            matrix.set(matrix1);
            invalidate();
        }

    }
    /**
     * 缩放图片
     * @param scale   需要缩放的比例
     */
    public void zoom(float scale){
        if(mBitmap!=null){
            // Zoom pivots on the view centre, not the image centre.
            mid = getCenterOfView();
            matrix1.postScale(scale, scale, mid.x, mid.y);      
            matrix1.set(savedMatrix);
            matrix1.set(matrix);
            matrix1.postScale(scale, scale, mid.x, mid.y);
             
            // A true result means rejection, so matrix stays unchanged.
            matrixCheck = matrixCheck();         
            if(!matrixCheck){
                matrix.set(matrix1);
                invalidate();
            }
            
        }   
    }

    /**
     * 移动图片
     * @param dx  移动的X轴
     * @param dy  移动的Y轴
     */
    public void move(float dx, float dy){
        
        // Panning is allowed only when the image's vertical extent is taller than the screen;
        // savedMatrix is updated so the next touch gesture starts from the moved position.
        if(mBitmap!=null && getHoriHight()>mScreenHight){
            savedMatrix.set(matrix);
            matrix1.set(matrix);
            matrix1.postTranslate(dx, dy);
            matrix.set(matrix1);
            
            invalidate();
        }

    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Runs once per image, since isDraw is set afterwards even when no rotation is needed.
        if(!isDraw){
            if(mImagePath != null){
                int imageDegree=0;
                try {
                    ExifInterface exif =  new ExifInterface(mImagePath);
                    // A missing tag returns -1, which falls to the default branch and leaves the
                    // rotation at 0.
                    int tag_degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                
                    switch (tag_degree) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            imageDegree = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            imageDegree = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            imageDegree = 270;
                            break;
                        default:
                            break;
                    }
                } catch (IOException e) {
                    imageDegree = 0;
                    Log.d(TAG, "ExifInterface catch");
                }
                
                if(imageDegree != 0){
                    this.rotate(imageDegree);
                    
                    if(mBitmap != null){ 
                        // After a quarter turn, the height/width ratio resizes the image. Example:
                        // a 2000x1000 bitmap rotated 90 degrees is zoomed by 0.5, unless
                        // matrixCheck refuses it.
                        float s_rate = mBitmap.getHeight() / (float)mBitmap.getWidth(); 
                        this.zoom(s_rate);   
                    }
                }
                isDraw = true;
            }  
        }
        
        if(mBitmap!=null){
            canvas.save();
            // The bitmap is drawn directly with matrix, and super.onDraw is not called, so
            // ImageView's own drawing is skipped.
            canvas.drawBitmap(mBitmap, matrix, null);
            canvas.restore();
        }

    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {  
        Log.d(TAG, "onTouchEvent: " + event.getX() + " "+event.getY());
        
        if(mBitmap!=null){
            // Every event goes to the detector so that a double tap can reset the view; its other
            // callbacks only consume events.
            mGestureDetector.onTouchEvent(event);              
            
            // Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
            // match whichever finger caused them.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:                            //单点触碰
                    mode = DRAG;
                    x_down = event.getX();
                    y_down = event.getY();
                    savedMatrix.set(matrix);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:                   //多点触碰
                    mode = MULTIPOINTER;
                    // Baseline distance; later moves scale by the ratio to it.
                    oldDist = spacing(event);                           //两点之间的距离
                    oldRotation = rotation(event);                      //两点之间的角度
                    savedMatrix.set(matrix);
                    mid = getImageCenter();
                    
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any extra finger ends the gesture, and further moves are ignored
                    // until the next ACTION_DOWN. If the image is no taller than the screen, it
                    // snaps back to the fitted size.
                    mode = NONE;                             
                    if(getHoriHight()<=mScreenHight){              //图片恢复到原来大小
                        Log.d(TAG, "back old size !");
                        backToOldSize();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    
                    if (mode == MULTIPOINTER) {                     //多点   缩放
                         
                        float newDist = spacing(event);             //移动后的两点间距
                        // Example: fingers that started 200px apart and are now 300px apart give a
                        // scale of 1.5, applied to the snapshot and not to the last frame.
                        float scale = newDist / oldDist;
                        mid = getImageCenter();

                         matrix1.set(savedMatrix);
                         matrix1.postScale(scale, scale, mid.x, mid.y);
                        
                        matrixCheck = matrixCheck();         
                        if(!matrixCheck){
                            matrix.set(matrix1);
                            invalidate();
                        }    
                                                                
                    } 
                    else if (mode == DRAG&& getHoriHight()>mScreenHight) {         //单点
                        
                        matrix1.set(savedMatrix);
                        matrix1.postTranslate(event.getX() - x_down, event.getY() - y_down);
                        
                        matrixCheck = matrixCheck();         
                        if(!matrixCheck){
                            matrix.set(matrix1);
                            invalidate();
                        }
                    }
                    break;
                default:
                    break;
            }
        } 
        
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
        
    }
                
    private class DecodeThread extends SimpleThread{
        private String mPath;

        public DecodeThread(String path) {
            mPath = path;
        }

        @Override
        protected void work() {
            // Assigns mBitmap from the worker thread, then tells the activity through its handler
            // which result to act on.
            mBitmap = imageDecodeFromLocal(mPath);
            if(mBitmap != null){
                Message message = new Message();
                Bundle bdList = new Bundle();
                // The file name is the text after the last '/'; with no slash, lastIndexOf gives
                // -1 and the whole path is used.
                bdList.putString("ImageName", mPath.substring(mPath.lastIndexOf("/")+1, mPath.length()));
                message.setData(bdList);          
                message.what = ImagePlayerActivity.HandlerMsg.HMSG_UPDATE_IMAGEVIEW.ordinal();
                mPlayerActivity.mHandler.sendMessage(message);
                Log.d(TAG, "DecodeThread over !");
            }else {
                Message message = new Message();
                message.what = ImagePlayerActivity.HandlerMsg.HMSG_LOAD_FAIL.ordinal();          
                mPlayerActivity.mHandler.sendMessage(message);
            }
            quit();
        }

    }
    /**
     * 从本地文件按屏幕尺寸采样解码图片
     * @param fileString  文件路径
     * @return            解码得到的Bitmap对象，失败时为null
     */
    private Bitmap imageDecodeFromLocal(String fileString){
        Bitmap bitmap = null;
        
        File file = new File(fileString);
        // Sets the file's modification time to now before it is read.
        file.setLastModified(System.currentTimeMillis());

        Log.d(TAG, "imageDecodeFromLocal: "+fileString);
        
        
        if(file.exists()){

            BitmapFactory.Options option = new BitmapFactory.Options();
            // A bounds-only pass fills outWidth and outHeight without allocating pixels.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileString, option);
            
            Log.d(TAG, "Image W & H: " + option.outWidth + " "
                    + option.outHeight);
            Log.d(TAG, "Screen W & H: " + mScreenWidth + "  " + mScreenHight);

            option.inJustDecodeBounds = false;
            // Example: a 4000x3000 image on 1080x1920 gives scale_w 4000/2160+1 = 2 and scale_h
            // 3000/3840+1 = 1, so the sample size is 2 and the decode is about 2000x1500. The +1
            // keeps the value at least 1, and the decoder may round it down to a power of two.
            int scale_w = option.outWidth / (mScreenWidth * 2) + 1;
            int scale_h = option.outHeight / (mScreenHight * 2) + 1;
            int scale = scale_w > scale_h ? scale_w : scale_h;
            option.inSampleSize = scale;
            try {
                bitmap = BitmapFactory.decodeFile(fileString, option);
            } catch (OutOfMemoryError outEx) {
                Log.d(TAG, "image decode fail !" + outEx.getMessage());
                bitmap = null;
            }
            Log.d(TAG, "Image Scale: " + scale);

            
        }else {
            Log.d(TAG, "File is not exits !");
        }
        
        
        return bitmap;
    }
    
    private boolean matrixCheck() {
        // 图片4个顶点的坐标
        float[] src = new float[9];
        // The four bitmap corners are mapped through matrix1 using the affine form x' = a*x + b*y
        // + c, y' = d*x + e*y + f, which takes rotation into account.
        matrix1.getValues(src);
        float x1 = src[0] * 0 + src[1] * 0 + src[2];
        float y1 = src[3] * 0 + src[4] * 0 + src[5];
        float x2 = src[0] * mBitmap.getWidth() + src[1] * 0 + src[2];
        float y2 = src[3] * mBitmap.getWidth() + src[4] * 0 + src[5];
        float x3 = src[0] * 0 + src[1] * mBitmap.getHeight() + src[2];
        float y3 = src[3] * 0 + src[4] * mBitmap.getHeight() + src[5];
        float x4 = src[0] * mBitmap.getWidth() + src[1] * mBitmap.getHeight() + src[2];
        float y4 = src[3] * mBitmap.getWidth() + src[4] * mBitmap.getHeight() + src[5];
        // 图片现宽度
        imageWidth = Math.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2));
        // 缩放比率判断
        if (imageWidth < mScreenWidth/3 || imageWidth > mScreenWidth*3) {
            return true;
        }
        // 出界判断
        if ((x1 < mScreenWidth/3 && x2 < mScreenWidth/3 && x3 < mScreenWidth/3 && x4 < mScreenWidth/3)
                || (x1 > mScreenWidth*2/3 && x2 > mScreenWidth*2/3 && x3 > mScreenWidth*2/3 && x4 > mScreenWidth*2/3)
                || (y1 < mScreenHight/3 && y2 < mScreenHight/3 && y3 < mScreenHight/3 && y4 < mScreenHight/3)
                || (y1 > mScreenHight*2/3 && y2 > mScreenHight*2/3 && y3 > mScreenHight*2/3 && y4 > mScreenHight*2/3)) {
            return true;
        }
        return false;
    }
    
    private PointF getCenterOfView(){
        PointF point = new PointF();
        // Integer division, so an odd view size rounds down.
        point.x = getWidth()/2;
        point.y = getHeight()/2;    
        return point;
    }
    private PointF getImageCenter(){
        float[] src = new float[9];
        matrix.getValues(src);
        float x1 = src[0] * 0 + src[1] * 0 + src[2];
        float y1 = src[3] * 0 + src[4] * 0 + src[5];
        float x4 = src[0] * mBitmap.getWidth() + src[1] * mBitmap.getHeight() + src[2];
        float y4 = src[3] * mBitmap.getWidth() + src[4] * mBitmap.getHeight() + src[5];
        // The midpoint of opposite corners (0,0) and (w,h) is the image centre under any rotation
        // or scale.
        return new PointF((x4-x1)/2+x1, (y4-y1)/2+y1);
    }
    
    private float getHoriHight(){
        float[] src = new float[9];
        matrix.getValues(src);
        // Returns the height of the bounding box around the four transformed corners. Example:
        // 1080x720 unrotated gives 720, and rotated 90 degrees gives 1080.
        float y1 = src[3] * 0 + src[4] * 0 + src[5];
        float y2 = src[3] * mBitmap.getWidth() + src[4] * 0 + src[5];
        
        float y3 = src[3] * 0 + src[4] * mBitmap.getHeight() + src[5];
        float y4 = src[3] * mBitmap.getWidth() + src[4] * mBitmap.getHeight() + src[5];
        
        float max = y1;
        float min = y1;
        
        if(y2>max){
            max = y2;
        }else if(y2<min){
            min = y2;
        }
        if(y3>max){
            max = y3;
        }else if(y3<min){
            min = y3;
        }
        if(y4>max){
            max = y4;
        }else if(y4<min){
            min = y4;
        }
        
        return max-min;
        
    }
    
    private float spacing(MotionEvent event) {
        // Distance between the first two pointers; it is called only while at least two fingers
        // are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
    /**
     * @param event
     * @return 触摸点相对于x轴的斜角
     */
    @SuppressLint("FloatMath")
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 gives the angle of the line from pointer 1 to pointer 0, in degrees from -180 to
        // 180.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }
    
    private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener(){
        
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector keep tracking the sequence, which
            // double-tap detection depends on.
            return true;
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return true;
        }
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d(TAG, "onDoubleTap");
            backToOldSize();
            return true;
        }
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    };

}
