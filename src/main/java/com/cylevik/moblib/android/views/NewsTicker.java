/*
 * A view that scrolls two text labels from left to right along its top, each label being a
 * headline followed by spaces and a separator. Each onDraw draws both labels and moves each 2
 * pixels right. Once a label's x passes the view's width, it is moved back behind the other label
 * and takes the next headline, cycling through the list by modulo. setHeadlines loads the first
 * two headlines and flags the next draw to place both labels off the left edge.
 */
package com.cylevik.moblib.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.cylevik.moblib.utils.ViewUtils;

import java.util.ArrayList;

public class NewsTicker extends View {

    /**
     * Measured on every draw and used when a label is wrapped back behind the other.
     */
    private int firstLabelLength = 0;
    private int secondLabelLength = 0;
    private int firstLabelCurrentX;
    private int secondLabelCurrentX;

    // data for drawing
    private String firstLabelText = "RSS not available";
    private String secondLabelText = "RSS not available";
    private ArrayList<String> headlines = null;
    private int currentHeadlineID = 0;
    private final String spaces = "      ";
    private final String separator = "\u05df\u00bf\u00bd";
    private boolean headlinesSet;

    private Paint mPaintWhite;
    private Paint mPaintBlack;
    private Typeface tf = Typeface.DEFAULT;

    private final Context mContext;


    public NewsTicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        mPaintWhite = new Paint();
        mPaintWhite.setStyle(Paint.Style.FILL);
        mPaintWhite.setColor(Color.WHITE);
        mPaintWhite.setTypeface(tf);
        mPaintWhite.setTextSize(22);

        mPaintBlack = new Paint();
        mPaintBlack.setStyle(Paint.Style.FILL);
        mPaintBlack.setColor(Color.BLACK);
        mPaintBlack.setTextSize(25);

        // Both start off the left edge until setHeadlines repositions them.
        firstLabelCurrentX = -800;
        secondLabelCurrentX = -800;
    }


    @Override
    protected void onDraw(Canvas canvas) {

        drawHeadlines(canvas);

        // move a label back behind the other one once it has scrolled off the view
        if (firstLabelCurrentX > getWidth()) {
            // For example, with the second label at x = 100, a first label 300 px long and a 20 dp
            // gap of 40 px, the first restarts at 100 - 340 = -240.
            firstLabelCurrentX = secondLabelCurrentX - (firstLabelLength + ViewUtils.DPIToPixels(mContext, 20));
            switchFirstToNextLabel();
        }

        if (secondLabelCurrentX > getWidth()) {
            secondLabelCurrentX = firstLabelCurrentX - (secondLabelLength + ViewUtils.DPIToPixels(mContext, 10));
            switchSecondToNextLabel();
        }

        super.onDraw(canvas);
    }

    private void drawHeadlines(Canvas canvas) {

        // todo: calculating of length could be more efficient
        String firstTextLabel = (firstLabelText+spaces+separator);
        // Both labels share the baseline y = 30.
        canvas.drawText(firstTextLabel, firstLabelCurrentX, 30.0f, mPaintWhite);
        firstLabelLength = (int)mPaintWhite.measureText(firstTextLabel);
        firstLabelCurrentX+=2;	//speed

        String secondTextLabel = (secondLabelText+spaces+separator);
        canvas.drawText(secondTextLabel, secondLabelCurrentX, 30.0f, mPaintWhite);
        secondLabelLength = (int)mPaintWhite.measureText(secondTextLabel);
        secondLabelCurrentX+=2;	//speed

        // Runs once after setHeadlines. If the first label measures 300 and the second 200, the
        // first goes to -(300 + 200 + 50) = -550 and the second to -210, so the second enters
        // first.
        if (headlinesSet) {
            firstLabelCurrentX = (int) -(mPaintWhite.measureText(firstTextLabel)+secondLabelLength + 50);
            secondLabelCurrentX = (int) -(mPaintWhite.measureText(secondTextLabel)+10);
            headlinesSet = false;
        }

    }

    /*
                 *
                 * PUBLIC METHODS
                 *
                 */
    public void setHeadlines(ArrayList<String> headlines) {
        // The list is kept by reference and read again on each wrap.
        this.headlines = headlines ;
        // Needs at least two headlines; fewer throws IndexOutOfBoundsException. A new list starts
        // from its first item.
        currentHeadlineID = 0;
        firstLabelText = headlines.get(currentHeadlineID) ;
        currentHeadlineID++;
        secondLabelText = headlines.get(currentHeadlineID) ;
        currentHeadlineID++;
        headlinesSet = true;
    }


    private void switchFirstToNextLabel() {
        if (headlines != null) {
            // With three headlines, ids 2, 3 and 4 pick items 2, 0 and 1.
            firstLabelText = headlines.get(currentHeadlineID%headlines.size());
            currentHeadlineID++;
        }
    }

    private void switchSecondToNextLabel() {
        if (headlines != null) {
            secondLabelText = headlines.get(currentHeadlineID%headlines.size()) ;
            currentHeadlineID++;
        }
    }

}
