/*
 * Stand-in for the MaterialShowcaseView library's MaterialShowcaseView (uk.co.deanwild:
 * materialshowcaseview), because that library is not served here. After its delay, show() lays an
 * overlay over the activity's decor view: the mask colour with a circle or rectangle cut out around
 * the target, and the content text under the target (over it when the target is in the lower
 * half). It fades in, and a touch dismisses it when dismiss-on-touch is set. With a singleUse id it
 * shows only until it has once been dismissed (remembered in the SharedPreferences
 * "material_showcase"); MaterialShowcaseSequence shows several one after another.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    static final String PREFERENCES = "material_showcase";

    private final Activity activity;
    private final TextView contentView;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private View target;
    private int maskColour = 0xDD000000;
    private boolean rectangle;
    private boolean dismissOnTouch;
    long delay;
    private int fadeDuration = 300;
    private String singleUseId;
    /** Run once the view is dismissed; the sequence uses it to show its next item. */
    Runnable onDismissed;

    private MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        padding = (int) (16 * getResources().getDisplayMetrics().density);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        contentView = new TextView(activity);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(18);
        contentView.setPadding(padding, padding, padding, padding);
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the view after its delay; false when its singleUse id has already been dismissed. */
    boolean show() {
        if (singleUseId != null && activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getBoolean("single_" + singleUseId, false)) {
            return false;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || getParent() != null) {
                    return;
                }
                ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialShowcaseView.this,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                setAlpha(0f);
                animate().alpha(1f).setDuration(fadeDuration);
            }
        }, delay);
        return true;
    }

    /**
     * The view is removed at once with no fade-out, unlike the library, which fades it out before
     * removing it.
     */
    private void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (singleUseId != null) {
            activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).edit().putBoolean("single_" + singleUseId, true).apply();
        }
        if (onDismissed != null) {
            onDismissed.run();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With dismiss-on-touch off, nothing here ever dismisses the view, unlike the library,
        // which also offers a dismiss button when dismiss text is set.
        if (dismissOnTouch && event.getActionMasked() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    /** The cut-out around the target in this view's coordinates, or null without a laid-out target. */
    private Rect hole() {
        if (target == null || target.getWidth() == 0 || !target.isAttachedToWindow()) {
            return null;
        }
        int[] targetAt = new int[2];
        int[] selfAt = new int[2];
        target.getLocationInWindow(targetAt);
        getLocationInWindow(selfAt);
        Rect hole = new Rect(targetAt[0] - selfAt[0], targetAt[1] - selfAt[1],
                targetAt[0] - selfAt[0] + target.getWidth(), targetAt[1] - selfAt[1] + target.getHeight());
        if (!rectangle) {
            int radius = Math.max(hole.width(), hole.height()) / 2;
            hole.set(hole.centerX() - radius, hole.centerY() - radius, hole.centerX() + radius, hole.centerY() + radius);
        }
        hole.inset(-padding / 2, -padding / 2);
        return hole;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Rect hole = hole();
        int height = contentView.getMeasuredHeight();
        int textTop;
        if (hole == null) {
            textTop = (getHeight() - height) / 2;
        } else if (hole.centerY() < getHeight() / 2) {
            textTop = hole.bottom;
        } else {
            textTop = hole.top - height;
        }
        contentView.layout(0, textTop, getWidth(), textTop + height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(maskColour);
        Rect hole = hole();
        if (hole != null) {
            if (rectangle) {
                canvas.drawRect(hole, clearPaint);
            } else {
                canvas.drawCircle(hole.exactCenterX(), hole.exactCenterY(), hole.width() / 2f, clearPaint);
            }
        }
        canvas.restoreToCount(layer);
        super.dispatchDraw(canvas);
    }

    public static class Builder {
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.contentView.setText(text);
            return this;
        }

        public Builder setMaskColour(int maskColour) {
            showcaseView.maskColour = maskColour;
            return this;
        }

        public Builder withCircleShape() {
            showcaseView.rectangle = false;
            return this;
        }

        public Builder withRectangleShape() {
            showcaseView.rectangle = true;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setDelay(int delay) {
            showcaseView.delay = delay;
            return this;
        }

        public Builder setFadeDuration(int fadeDuration) {
            showcaseView.fadeDuration = fadeDuration;
            return this;
        }

        public Builder singleUse(String showcaseId) {
            showcaseView.singleUseId = showcaseId;
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }

        public MaterialShowcaseView show() {
            showcaseView.show();
            return showcaseView;
        }
    }
}
