/*
 * A Gallery that gives each child a camera-based matrix transformation, chosen from the child's
 * horizontal distance to the gallery centre. onSizeChanged caches the centre and a radius derived
 * from the width. getChildStaticTransformation measures each child's offset from that centre and
 * passes it to transformImageBitmap2, which sets the child's depth. Children must be ImageViews
 * whose layout params hold their pixel size.
 */
package com.Galrero.android.YoutubeRadio;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

public class GalreroGallery extends Gallery
{
    /**
     * One Camera is shared by all children; each transform wraps its use in save()/restore(), so
     * no state carries over from one child to the next.
     */
    private Camera   mCamera                = new Camera();
    /**
     * Set in onSizeChanged. Until then it and mGalleryRadius keep their initial values of 0.
     */
    private int      mGalleryCenter;
    private double   mGalleryRadius         = 0.0;
    private double   mGalleryThreshold      = 0.0;
    private double   mMaxRotationAngle      = 85;

    public GalreroGallery(Context context) { super(context); }

    public GalreroGallery(Context context, AttributeSet attrs) { super(context, attrs); }

    public GalreroGallery(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /**
     * Centre of the content area. For example, width 480 with paddings 10 and 20 gives (480 - 30)
     * / 2 + 10 = 235.
     */
    private int getCenterOfGallery() { return ((this.getWidth() - getPaddingLeft() - getPaddingRight()) / 2) + this.getPaddingLeft(); }

    private static int getCenterOfView(View view) { return view.getLeft() + view.getWidth() / 2; }

    /**
     * clear() drops values left from the previous frame, and TYPE_MATRIX applies only the matrix,
     * not alpha. Returning true tells Gallery to apply t.
     */
    @Override
	protected boolean getChildStaticTransformation(View child, Transformation t)
    {
        int childCenter = getCenterOfView(child);
        
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        double diff = childCenter - mGalleryCenter;
        // Every child must be an ImageView, or this cast throws ClassCastException.
        transformImageBitmap2((ImageView) child, t, diff);
        
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        mGalleryCenter      = getCenterOfGallery();
        mGalleryThreshold   = (mGalleryCenter/3);
        // For example, a width of 480 gives a radius of 320.
        mGalleryRadius      = ((double) w)/1.5;

        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    /**
     * The offset is treated as a point on a circle of radius mGalleryRadius. With diff 160 and
     * radius 320, sin is 0.5 and cos(thita) is about 0.866, so translateZ = -200 + 320 * 0.134 *
     * 10 ≈ 228.7. A centred child gets -200. If |diff| exceeds the radius, asin returns NaN and
     * translateZ becomes NaN too.
     */
    private void transformImageBitmap2(ImageView child, Transformation t, double diff)
    {
    	double  sin = diff / mGalleryRadius;
    	double  thita = Math.asin(sin);
    	double  translateZ = -200 + (mGalleryRadius * (1 - Math.cos(thita)) * 10);
    	int     imageHeight = child.getLayoutParams().height;
        int     imageWidth  = child.getLayoutParams().width;

        mCamera.save();

        final Matrix    imageMatrix = t.getMatrix();

        mCamera.translate(0.0f, 0.0f, (float) translateZ);
        mCamera.getMatrix(imageMatrix);

        // Shifting by half the image size before and after applies the camera transform about the
        // image centre. The size comes from the layout params, so children need explicit pixel
        // values there.
        imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
        imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));

        mCamera.restore();
    }

    /**
     * Pushes the image back, rotates it around the Y axis and widens it
     * depending on its distance from the gallery center.
     * 
     * @param child The ImageView
     * @param transformation The actual transformation to be applied to the view
     * @param diff The horizontal distance of the child's center from the gallery center.
     */
    private void transformImageBitmap3(ImageView child, Transformation transformation, double diff)
    {
        double  sin = diff / mGalleryRadius;
        double  thita = Math.asin(sin);
        // With sin 0.5 and radius 320, this gives -50 - 320 * 0.134 ≈ -92.9.
        double  translateZ = -50 - (mGalleryRadius * (1 - Math.cos(thita)));
        // For example, sin 0.5 gives a horizontal stretch of 1.25, and a centred child keeps 1.
        double  scaleH = 1 + (Math.abs(sin)/2);
        
        mCamera.save();
        
        final Matrix imageMatrix = transformation.getMatrix();
        int imageHeight = child.getLayoutParams().height;
        int imageWidth = child.getLayoutParams().width;
        
        // Truncated to whole degrees, so sin 0.5 gives 30.
        int rotation = (int) Math.toDegrees(thita);
        
        mCamera.translate(0.0f, 0.0f, (float) translateZ);
        mCamera.rotateY(-rotation);
        mCamera.getMatrix(imageMatrix);
        // Because of the pre-order, points are first scaled by scaleH and then shifted by half the
        // scaled width, so the widened image stays centred on the pivot.
        imageMatrix.preTranslate((float) -(imageWidth*scaleH / 2), -(imageHeight/2));
        imageMatrix.preScale((float) scaleH, 1);
        imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
        
        mCamera.restore();
    }
}
