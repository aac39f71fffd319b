/*
 * Draws a white triangle at the view's centre and animates it as a repeating swipe hint. The
 * motion is turned by an angle given through setAngle. The animation's pivot points and travel
 * depend on the view's size, so it is built only once onSizeChanged reports a non-zero size. After
 * that, each setAngle call rebuilds and restarts it.
 */
package fr.belrebex.cozmic_zoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class SwipeAnimationView extends View {
    
    private Paint paint;
    private Path path;
    private int angle;
    private Animation animation;
    
    public SwipeAnimationView(Context context) {
        this(context, null);
    }
    
    public SwipeAnimationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        path = new Path();
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        setOnTouchListener(new SwipeHideListener(this));
    }
    
    /**
     * In the set, the triangle grows from a quarter to full size around the centre while moving
     * vertically from d below to d above, over 1500 ms, repeating forever. It is held at half
     * alpha and rotated by a fixed pAngle degrees around the centre. For a 300x600 view, d = (300
     * / 3) / 2 = 50.
     */
    private Animation createAnimation(int pAngle) {
        int d = (Math.min(getWidth(), getHeight()) / 3) / 2;
        ScaleAnimation scaleUp = new ScaleAnimation(0.25f, 1f, 0.25f, 1f, getWidth() / 2, getHeight() / 2);
        scaleUp.setDuration(1500);
        scaleUp.setRepeatCount(Animation.INFINITE);
        TranslateAnimation translate = new TranslateAnimation(0, 0, d, -d);
        translate.setDuration(1500);
        translate.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alpha = new AlphaAnimation(0.5f, 0.5f);
        RotateAnimation rotate = new RotateAnimation(pAngle, pAngle, getWidth() / 2, getHeight() / 2);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet .addAnimation(scaleUp);
        animationSet .addAnimation(translate);
        animationSet .addAnimation(alpha);
        animationSet .addAnimation(rotate);
        return animationSet;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.rewind();
        int centreX = getWidth() / 2;
        int centreY = getHeight() / 2;
        // The half base is s = min(centreX, centreY) / 3, and the apex points up. For a 300x600
        // view, s = 50, giving vertices (100,325), (200,325) and (150,275).
        int s = (Math.min(centreX, centreY)) / 3;
        path.moveTo(centreX - s, centreY + s / 2);
        path.lineTo(centreX + s, centreY + s / 2);
        path.lineTo(centreX, centreY - s / 2);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != 0 && h != 0) {
            animation = createAnimation(angle);
            startAnimation(animation);
        }
    }
    
    /**
     * Before the first sizing, only the angle is stored and onSizeChanged applies it later. Once
     * an animation exists, a new one replaces it and the view is made visible again.
     */
    public void setAngle(int pAngle) {
        angle = pAngle;
        if (animation != null) {
            animation = createAnimation(angle);
            startAnimation(animation);
            setVisibility(View.VISIBLE);
        }
    }
    
}
