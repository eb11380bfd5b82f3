/*
 * Draws a horizontal strip of square numbered cells, one per page, and turns a tap into a page
 * jump. MakeSkroll stores the page count, sizes roller_holder and redraws; onDraw fills the cell
 * at mCurrentIndex and outlines the rest. KeyFinder must run on press and KeyFinder2 on release.
 */
package com.elnenia.topreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

public class Skroller extends View {

    int kolpages = 0;
    float roller_size = 0;
    Paint linesPaint;
    Paint akPaint;
    int blackColor;
    int whiteColor;
    float xStart = 0;
    float denzity;
    int txtsize;
    Paint textPaint;
    float screenHeight;
    float screenWidth;
    MainActivity mainActivity;

    public Skroller(Context context, MainActivity _mainActivity) {
        super(context);

        mainActivity = _mainActivity;

        roller_size = getResources().getDimension(R.dimen.roller_size);

        denzity = getResources().getDisplayMetrics().density;

        blackColor = mainActivity.getResources().getColor(R.color.black);
        whiteColor = mainActivity.getResources().getColor(R.color.paperColor);

        linesPaint = new Paint();
        linesPaint.setAntiAlias(true);
        linesPaint.setStyle(Paint.Style.STROKE);
        linesPaint.setStrokeWidth(4);
        linesPaint.setColor(blackColor);

        akPaint = new Paint();
        akPaint.setAntiAlias(true);
        akPaint.setStyle(Paint.Style.FILL);
        akPaint.setColor(blackColor);

        txtsize = (int) getResources().getDimension(R.dimen.roller_txt_size);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(blackColor);
        textPaint.setTextSize(txtsize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
    }

    public void MakeSkroll(int _kolpages) {

        kolpages = _kolpages;

        // The width is the page count times the cell size, and the height is one cell: 12 pages
        // with a 40 px roller_size give 480 by 40.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Math.round(_kolpages * roller_size), Math.round(roller_size));
        lp.setMargins(0, 0, 0, 0);
        mainActivity.roller_holder.setLayoutParams(lp);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int eCount;
        for (int e = 0; e < kolpages; e++) {

            // The current page's cell is filled with a white label; every other cell gets a 4 px
            // outline with a black label.
            if (e == mainActivity.mCurrentIndex) {
                canvas.drawRect(0 + roller_size * e, 0, e * roller_size + roller_size, roller_size, akPaint);
                textPaint.setColor(whiteColor);
            }
            else {
                textPaint.setColor(blackColor);
                canvas.drawRect(0 + roller_size * e, 0, e * roller_size + roller_size, roller_size, linesPaint);
            }

            eCount = e + 1;
            String kolpagesString = "" + eCount;
            // txtsize / 4 is integer division and lowers the baseline to roughly centre the
            // digits, by 7 px for a txtsize of 30.
            canvas.drawText(kolpagesString, roller_size * e + roller_size / 2, roller_size / 2 + txtsize / 4, textPaint);

        }
    }

    public void KeyFinder(float _keyXNow) {
        //запоминаем где случился даун

        xStart = _keyXNow;
    }

    /**
     * A release more than 5 px from the press counts as a drag and is ignored.
     */
    public void KeyFinder2(float _keyXNow) {
        //если отпустился примерно там где нажался)

        if (Math.abs(xStart - _keyXNow) < 5) {

            if (_keyXNow <= 0) {
                //чтоб не минусовалось
                _keyXNow = 0;
            }

            // With roller_size 40, x = 95 gives floor(2.375) = 2, which is the cell labelled 3.
            int page = (int) Math.floor(_keyXNow / roller_size);

            if (page >= kolpages) {
                //предохранитель на выезд за границы
                page = kolpages - 1;
            }

            //помечаем, что страница выбрана кликом по скроллеру
            mainActivity.izKlikScroller = true;

            //ставим новое положение в конкретной странице
            mainActivity.mCurrentIndex = page;

            mainActivity.ManualSeekSet(mainActivity.mCurrentIndex);

            //обновляем основное окно с текстом
            mainActivity.bookMaker.update();

            System.out.println("page=" + page);

            invalidate();
        }

        // Resetting xStart to 0 means that a KeyFinder2 call without a fresh KeyFinder only
        // accepts releases within 5 px of the left edge.
        xStart = 0;
    }

}
