/*
 * Draws a seek bar whose thin dark track carries a blue fill spreading outward from its centre
 * toward the current progress, so a progress of 50 acts as the neutral point.
 */
package pl.torsalix.pixelbatterysaver.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CustomSeekBar extends SeekBar {

    private Rect rect;
    private Paint paint;
	private int seekbar_height;

    public CustomSeekBar(Context context) {
        super(context);
        this.rect = new Rect();
        this.paint = new Paint();
        seekbar_height = 6;
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.rect = new Rect();
        this.paint = new Paint();
        seekbar_height = 6;
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.rect = new Rect();
        this.paint = new Paint();
        seekbar_height = 6;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The track spans between the thumb offsets on both sides and is centred vertically; with
        // a view height of 40 it covers y 17 to 23.
        this.rect.set(getThumbOffset(), getHeight() / 2 - seekbar_height / 2, getWidth() - getThumbOffset(), getHeight() / 2 + seekbar_height / 2);
        this.paint.setColor(0xff181818);
        canvas.drawRect(this.rect, this.paint);
        // Above 50 the fill grows right from the centre by width/100 per step, using integer
        // division; for width 400 and progress 75 that is 4 * 24 = 96, so the fill spans x 200 to
        // 296.
        if (this.getProgress() > 50) {
            this.rect.set(getWidth() / 2, getHeight() / 2 - seekbar_height / 2, getWidth() / 2 + (getWidth() / 100) * (this.getProgress() - 51), getHeight() / 2 + seekbar_height / 2);
            this.paint.setColor(0xff00baff);
            canvas.drawRect(this.rect, this.paint);
        }
        // Below 50 the fill grows left from the centre by the same step, and at exactly 50 neither
        // branch draws a fill.
        if (this.getProgress() < 50) {
            this.rect.set(getWidth() / 2 - (getWidth() / 100) * (49 - this.getProgress()), getHeight() / 2 - seekbar_height / 2, getWidth() / 2, getHeight() / 2 + seekbar_height / 2);
            this.paint.setColor(0xff00baff);
            canvas.drawRect(this.rect, this.paint);
        }
    // Runs last so the base drawing, including the thumb, lands on top of the custom track.
    super.onDraw(canvas);
    }
}
