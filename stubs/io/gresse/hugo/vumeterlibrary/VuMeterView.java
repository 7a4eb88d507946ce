// Stand-in for the VU meter library's view: a small meter whose bars jump while it is resumed,
// hold on pause() and empty on stop(). The animate flags are taken and not used.
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.Random;

public class VuMeterView extends View {
    private static final int BAR_COUNT = 3;
    private static final int FRAME_MILLIS = 80;
    private final float[] barHeights = new float[BAR_COUNT];
    private final Paint paint = new Paint();
    private final Random random = new Random();
    private boolean running;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < BAR_COUNT; i++) {
                barHeights[i] = 0.2f + 0.8f * random.nextFloat();
            }
            invalidate();
            postDelayed(this, FRAME_MILLIS);
        }
    };

    /**
     * Unlike the library's view, which reads its meter settings such as block count and colour
     * from the attributes, this stub passes them only to View and always draws three fixed green
     * bars.
     */
    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF66BB6A);
        resume(true);
    }

    public void resume(boolean withAnimation) {
        if (!running) {
            running = true;
            post(frame);
        }
    }

    public void pause() {
        running = false;
        removeCallbacks(frame);
    }

    public void stop(boolean withAnimation) {
        pause();
        Arrays.fill(barHeights, 0f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / (2f * BAR_COUNT - 1);
        for (int i = 0; i < BAR_COUNT; i++) {
            float left = 2 * i * barWidth;
            canvas.drawRect(left, getHeight() * (1 - barHeights[i]), left + barWidth, getHeight(), paint);
        }
    }
}
