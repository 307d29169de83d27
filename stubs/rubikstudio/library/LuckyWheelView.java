/*
 * Stand-in for the LuckyWheel library's LuckyWheelView (rubikstudio.library), because that library
 * is not served here. It draws its items as equal coloured slices, each with its label and icon,
 * under a fixed pointer at the top. startLuckyWheelWithTargetIndex(i) spins the wheel forward the
 * set number of rounds and stops with slice i under the pointer, then tells the listener i.
 */
package rubikstudio.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import rubikstudio.library.model.LuckyItem;

public class LuckyWheelView extends View {

    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    private static final int[] SLICE_COLORS = {0xFFC62828, 0xFF1565C0, 0xFF2E7D32, 0xFFEF6C00, 0xFF6A1B9A, 0xFF00838F};

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<LuckyItem> items = new ArrayList<>();
    private final List<Drawable> icons = new ArrayList<>();
    private int round = 5;
    /** The wheel's turn, in degrees clockwise. */
    private float angle;
    private ValueAnimator spin;
    private LuckyRoundItemSelectedListener listener;

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        pointerPaint.setColor(Color.DKGRAY);
    }

    public void setData(List<LuckyItem> data) {
        items = data;
        icons.clear();
        for (LuckyItem item : data) {
            icons.add(item.icon != 0 ? getContext().getDrawable(item.icon) : null);
        }
        invalidate();
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    public void startLuckyWheelWithTargetIndex(final int index) {
        if (items.isEmpty()) {
            return;
        }
        if (spin != null) {
            spin.cancel();
        }
        float sweep = 360f / items.size();
        // Slice i is centred at (i + 0.5) * sweep clockwise from the pointer, so this turn brings
        // it under the pointer.
        float stop = ((360f - (index + 0.5f) * sweep) % 360f + 360f) % 360f;
        float start = angle % 360f;
        spin = ValueAnimator.ofFloat(start, Math.max(round, 1) * 360f + stop);
        spin.setDuration(4000);
        spin.setInterpolator(new DecelerateInterpolator());
        spin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spin.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.LuckyRoundItemSelected(index);
                }
            }
        });
        spin.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float pointerSize = Math.min(cx, cy) / 8f;
        float radius = Math.min(cx, cy) - pointerSize;
        float sweep = 360f / items.size();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.save();
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < items.size(); i++) {
            // Slices cycle through this fixed palette; the library's wheel paints each slice in
            // its item's own colour.
            slicePaint.setColor(SLICE_COLORS[i % SLICE_COLORS.length]);
            canvas.drawArc(oval, -90 + i * sweep, sweep, true, slicePaint);
            double middle = Math.toRadians(-90 + (i + 0.5) * sweep);
            float cos = (float) Math.cos(middle);
            float sin = (float) Math.sin(middle);
            if (items.get(i).topText != null) {
                canvas.drawText(items.get(i).topText, cx + cos * radius * 0.8f, cy + sin * radius * 0.8f + textPaint.getTextSize() / 3, textPaint);
            }
            Drawable icon = icons.get(i);
            if (icon != null) {
                int half = (int) (radius / 8);
                int ix = (int) (cx + cos * radius * 0.5f);
                int iy = (int) (cy + sin * radius * 0.5f);
                icon.setBounds(ix - half, iy - half, ix + half, iy + half);
                icon.draw(canvas);
            }
        }
        canvas.restore();
        Path pointer = new Path();
        pointer.moveTo(cx - pointerSize / 2, cy - radius - pointerSize);
        pointer.lineTo(cx + pointerSize / 2, cy - radius - pointerSize);
        pointer.lineTo(cx, cy - radius + pointerSize / 2);
        pointer.close();
        canvas.drawPath(pointer, pointerPaint);
    }
}
