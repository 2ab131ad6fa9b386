/*
 * Draws a one-line ticker in which two text labels scroll left to right, each moving 2 px every
 * time the view is drawn. When a label passes the right edge, it jumps behind the other label and
 * takes the next headline. Headlines are taken in turns from the list using one shared counter.
 * setHeadlines sets a flag so that the next draw lines both labels up off-screen to the left.
 */
package com.cylevik.moblib.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.cylevik.moblib.utils.ViewUtils;

import java.util.ArrayList;

public class NewsTicker extends View{

	private Paint mPaintWhite;
	private Paint mPaintBlack;
	
	/**
	 * These widths are measured in the previous draw and used to place a wrapped label.
	 */
	private int firstLabelLength = 0;
	private int secondLabelLength = 0;
	
	private String firstLabelText = "RSS not available"; 
	private String secondLabelText = "RSS not available";
	
	private int firstLabelCurrentX;
	private int secondLabelCurrentX;
	
	private final String spaces = "      ";
	private Typeface tf = Typeface.DEFAULT;
	
	private boolean headlinesSet;
	
	private ArrayList<String> headlines = null;
	private final Context mContext;
	
	private int currentHeadlineID = 0;
	
	public NewsTicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		
		mPaintWhite = new Paint();
		mPaintWhite.setStyle(Style.FILL);
		mPaintWhite.setColor(Color.WHITE);
		mPaintWhite.setTypeface(tf);
		float sizeWhite = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
	            18.0f, mContext.getResources().getDisplayMetrics());
		float sizeBlack = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
	            25.0f, mContext.getResources().getDisplayMetrics());
		mPaintWhite.setTextSize(sizeWhite);
		
		mPaintBlack = new Paint();
		mPaintBlack.setStyle(Style.FILL);
		mPaintBlack.setColor(Color.BLACK);
		mPaintBlack.setTextSize(sizeBlack);
		
		// Both labels start 800 px left of the view, so they scroll in from off-screen.
		firstLabelCurrentX = -800;
		secondLabelCurrentX = -800;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		drawHeadlines(canvas);
		
		// A label that has left the right edge is placed behind the other one, with a 20 dp gap
		// for the first and 10 dp for the second.
		if (firstLabelCurrentX > this.getWidth()){
			// The wrapped label also takes the next headline from the shared counter, if one is
			// set.
			firstLabelCurrentX = secondLabelCurrentX - (firstLabelLength+ViewUtils.DPIToPixels(mContext, 20));
			switchFirstToNextLabel();
		}
		
		if (secondLabelCurrentX > this.getWidth()){
			secondLabelCurrentX = firstLabelCurrentX - (secondLabelLength+ViewUtils.DPIToPixels(mContext, 10));
			switchSecondToNextLabel();
		}
		
		super.onDraw(canvas);
	}
	
	private void drawHeadlines(Canvas canvas){
		
		// The trailing spaces are drawn and measured as part of the label, so they add to the gap
		// between labels.
		String firstTextLabel = firstLabelText + spaces + " ";
		canvas.drawText(firstTextLabel, firstLabelCurrentX, ViewUtils.DPIToPixels(mContext, 22), mPaintWhite);
		firstLabelLength = (int)mPaintWhite.measureText(firstTextLabel);
		firstLabelCurrentX+=2;

		String secondTextLabel = secondLabelText + spaces + " ";
		canvas.drawText(secondTextLabel, secondLabelCurrentX, ViewUtils.DPIToPixels(mContext, 22), mPaintWhite);
		secondLabelLength = (int)mPaintWhite.measureText(secondTextLabel);
		secondLabelCurrentX+=2;
		
		// On the first draw after setHeadlines, both labels are moved off-screen left. For
		// example, with widths 300 and 200, the first label goes to -550 and the second to -210,
		// so the second label enters first with 40 px between them.
		if (headlinesSet){
			firstLabelCurrentX = (int) -(mPaintWhite.measureText(firstTextLabel) + secondLabelLength + 50);
			secondLabelCurrentX = (int) -(mPaintWhite.measureText(secondTextLabel) + 10);
			
			headlinesSet = false;
		}
		
	}
	
	
	public void setHeadlines(ArrayList<String> headlines){
		
		this.headlines = headlines;
		
		// The list must not be empty, because its size is the modulo divisor. The counter keeps
		// running across calls: with 3 headlines, the first call picks 0 and 1, and the next wraps
		// pick 2 and then 0.
		firstLabelText = headlines.get(currentHeadlineID%headlines.size());
		currentHeadlineID++;
		secondLabelText = headlines.get(currentHeadlineID%headlines.size());
		currentHeadlineID++;
		
		headlinesSet = true;
		
	}
	
	private void switchFirstToNextLabel(){
		
		// Until setHeadlines is called, the label keeps its default text.
		if (headlines != null){
			firstLabelText = headlines.get(currentHeadlineID%headlines.size());
			currentHeadlineID++;
		}
	}
	
	private void switchSecondToNextLabel(){
		
		
		if (headlines != null){
			secondLabelText = headlines.get(currentHeadlineID%headlines.size());
			currentHeadlineID++;
		}
	}
}
