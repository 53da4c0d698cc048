/*
 * Animates a row of volume bars that scroll from left to right, each bar's height taken from the
 * volume level when the bar is created. initAtts reads the mode from attributes, and only mode 1
 * draws anything. onDraw draws the bars and then calls run, which asks for the next frame, so the
 * view keeps redrawing once it is first drawn. In each frame drawVoiceRect may add a bar and draws
 * them all shifted by speedY; rectChange then advances speedY by 1.5 and recomputes height from
 * the value last passed to setVolume. reset empties the bar list but keeps the scroll offset.
 */
package com.lorlevo.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lorlevo.app.util.Arith;
import com.thevoicelover.app.R;

import java.util.LinkedList;
import java.util.List;

public class VoiceLineView extends View {
    // 中间线的颜色
    private int middleLineColor = 0xFF000000;

    // 声音震动线的颜色
    private int voiceLineColor = 0xFF000000;

    // 中间线的高度
    private float middleLineHeight = 4;

    // 声音波动大小
    private float volume = 10;

    // 线的移动速度
    private float speedY = 10;

    private Paint paint;
    private Paint paintVoicLine;

    //矩形
    private final int RECT = 0x1;

    //矩形的宽
    private float rectWidth = 1f;

    //矩形间距
    private float rectSpace = 0f;

    //矩形最初的高度
    private float rectInitHeight = 2f;

    /**
     * Bars in creation order, oldest first, stored in unscrolled coordinates and drawn under a
     * translation of speedY.
     */
    private List<Rect> rectList;

    /**
     * Only 1 (RECT) draws bars.
     */
    private int mode;

    List<Path> paths = null;

    /**
     * Skips initAtts, so mode stays 0 and no bars are ever drawn.
     */
    public VoiceLineView(Context context) {
        super(context);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAtts(context, attrs);
    }

    public VoiceLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAtts(context, attrs);
    }

    private void initAtts(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.voiceView);
        // 索引对应 R.styleable.voiceView 中的属性顺序
        mode = array.getInt(R.styleable.voiceView_viewMode, 0);

        voiceLineColor = array.getColor(R.styleable.voiceView_voiceLine, 0xFF000000);

        // Bar sizes are read only in bar mode; the rectWidth default here is 25, not the field's
        // 1.
        if (mode == RECT) {
            rectWidth = array.getDimension(R.styleable.voiceView_rectWidth, 25f);
            rectSpace = array.getDimension(R.styleable.voiceView_rectSpace, 0f);
            rectInitHeight = array.getDimension(R.styleable.voiceView_rectInitHeight, 2f);
        }
        // Returns the TypedArray to the framework; it must not be read after this.
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制矩形
        if (mode == RECT) {
            drawVoiceRect(canvas);
        }

        // Called after every draw, so onDraw schedules its own next frame.
        run();
    }

    private void drawVoiceRect(Canvas canvas) {
        if (paintVoicLine == null) {
            paintVoicLine = new Paint();
            paintVoicLine.setColor(voiceLineColor);
            paintVoicLine.setAntiAlias(true);
            paintVoicLine.setStyle(Paint.Style.FILL);
            paintVoicLine.setStrokeWidth(0.5f);
        }

        if (rectList == null) {
            rectList = new LinkedList<Rect>();
        }
        // Pitch of one bar plus its gap, e.g. 25 with width 25 and no space.
        float xx = rectSpace + rectWidth;
        Rect rect = null;

        //定义第一块矩形的位置，依次往后
        if (speedY % xx < 1.5f) {
            // A bar is added only when speedY is less than 1.5 past a multiple of xx; speedY grows
            // by exactly 1.5 per frame, so one frame per pitch lands there. With xx 25 and speedY
            // starting at 10, bars appear at 25, then 50.5. The left edge subtracts speedY and
            // adds back the remainder, so after the translate a bar starts just off the left side:
            // left -80 at speedY 50.5 draws at -29.5. Vertically it spans rectInitHeight + 2 ×
            // height around the middle, using the previous frame's height.
            rect = new Rect((int) (0 - rectWidth - 5f - speedY + speedY % xx),
                    (int) (getHeight() / 2 - rectInitHeight / 2f - height),
                    (int) (0 - 5f - speedY + speedY % xx),
                    (int) (getHeight() / 2 + rectInitHeight / 2f + height));

            //计算移除的临界点
            if (rectList.size() > getWidth() / (rectSpace + rectWidth) + 0f) {
                // Above width / pitch bars the oldest, which has moved farthest right, is dropped
                // first; with width 1000 and pitch 25 the list holds at most 41.
                rectList.remove(0);
            }
            rectList.add(rect);
        }

        // Shifts all stored bars right by speedY, so they move as speedY grows.
        canvas.translate(speedY, 0);
        // Draws newest to oldest; the order matters only where bars overlap.
        int i = rectList.size() - 1;
        while (i >= 0) {
            canvas.drawRect(rectList.get(i), paintVoicLine);
            i--;
        }
        // Scroll and height are updated after drawing, so this volume shapes the next frame's new
        // bar.
        rectChange();
    }

    /**
     * Keeps speedY and height, so new bars continue from the current offset.
     */
    public void reset() {
        if (rectList != null) rectList.clear();
    }

    /**
     * Extra half-height in pixels added above and below each new bar; set by rectChange.
     */
    int height = 0;

    /**
     * Only stores the value; it takes effect when rectChange next runs.
     */
    public void setVolume(int _volume) {
        volume = _volume;
    }

    private void rectChange() {
        // Per-frame scroll step; drawVoiceRect's add window of 1.5 relies on this same value.
        speedY += 1.5f;

        // Scales half the view height by Arith.div(volume, divisor), where the divisor shrinks
        // from 2000000 below 50000 to 100000, so louder input gives taller bars. The bands use
        // strict comparisons, so values exactly on an edge, such as 50000 or 61000, and everything
        // from 80000 up, take the last branch with 100000.
        if (volume < 50000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 2000000)));
        } else if (volume > 50000 && volume < 52000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 1900000)));
        } else if (volume > 52000 && volume < 53000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 1800000)));
        } else if (volume > 53000 && volume < 54000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 1700000)));
        } else if (volume > 54000 && volume < 55000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 1600000)));
        } else if (volume > 55000 && volume < 56000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 1500000)));
        } else if (volume > 56000 && volume < 57000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 1400000)));
        } else if (volume > 57000 && volume < 58000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 1300000)));
        } else if (volume > 58000 && volume < 59000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 1200000)));
        } else if (volume > 59000 && volume < 60000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 1100000)));
        } else if (volume > 60000 && volume < 61000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 1000000)));
        } else if (volume > 61000 && volume < 62000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 900000)));
        } else if (volume > 62000 && volume < 63000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 850000)));
        } else if (volume > 63000 && volume < 64000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 800000)));
        } else if (volume > 64000 && volume < 65000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 750000)));
        } else if (volume > 65000 && volume < 66000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 700000)));
        } else if (volume > 66000 && volume < 67000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 650000)));
        } else if (volume > 67000 && volume < 68000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 600000)));
        } else if (volume > 68000 && volume < 69000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 550000)));
        } else if (volume > 69000 && volume < 70000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 500000)));
        } else if (volume > 70000 && volume < 71000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 450000)));
        } else if (volume > 71000 && volume < 72000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 400000)));
        } else if (volume > 72000 && volume < 73000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 350000)));
        } else if (volume > 73000 && volume < 74000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 300000)));
        } else if (volume > 74000 && volume < 75000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 250000)));
        } else if (volume > 75000 && volume < 76000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 200000)));
        } else if (volume > 76000 && volume < 77000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 180000)));
        } else if (volume > 77000 && volume < 78000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 160000)));
        } else if (volume > 78000 && volume < 79000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 140000)));
        } else if (volume > 79000 && volume < 80000) {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 120000)));
        } else {
            height = (int) ((getHeight() / 2.0) * (Arith.div(volume, 100000)));
        }
        // Keeps bars inside the view: with getHeight 200, a computed 120 becomes 90.
        if (height >= getHeight() / 2)
            height = getHeight() / 2 - 10;
    }

    /**
     * Bar mode redraws after about 30 ms with postInvalidateDelayed; other modes invalidate at
     * once and request the next frame immediately, though they draw nothing.
     */
    public void run() {
        if (mode == RECT) {
            postInvalidateDelayed(30);
        } else {
            invalidate();
        }
    }
}
