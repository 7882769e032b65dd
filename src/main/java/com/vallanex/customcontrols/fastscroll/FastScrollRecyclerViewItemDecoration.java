/*
 * Draws a fast-scroll sidebar over a RecyclerView, and while a letter is chosen it also draws a
 * dimmed full-view overlay with that letter in large text. onDrawOver reads all its layout and
 * selection state from the FastScrollRecyclerView it decorates. The sidebar loop highlights the
 * chosen section in blue, and the decoration itself only draws.
 */
package com.vallanex.customcontrols.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;

public class FastScrollRecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
		private Context mContext;
	
		public FastScrollRecyclerViewItemDecoration(Context context) {
			mContext = context;
		}

		@Override
		public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDrawOver(c, parent, state);

			// The cast requires the decoration to be attached only to a FastScrollRecyclerView;
			// any other parent throws ClassCastException.
			FastScrollRecyclerView rv = (FastScrollRecyclerView) parent;

			float scaledWidth = rv.scaledWidth;
			float sx = rv.sx;
			float scaledHeight = rv.scaledHeight;
			float sy = rv.sy;
			String[] sections = rv.sections;
			String section = rv.section;
			boolean showLetter = rv.showLetter;

			// Show letter in a TextView when user swipes along side-bar
			if (section != null & showLetter && !section.equals("")) {
				Paint overlayPaint = new Paint();
				overlayPaint.setColor(Color.BLACK);
				// Alpha 100 of 255 makes the black overlay translucent, so the list stays visible
				// underneath.
				overlayPaint.setAlpha(100);

				// Draw background of overlay letter
				c.drawRect(0, 0, parent.getWidth(), parent.getHeight(), overlayPaint);

					float rectSize = mContext.getResources().getDimension(R.dimen.dp100);

					Paint letterPaint = new Paint();
					letterPaint.setColor(Color.WHITE);
					letterPaint.setTextSize(rectSize);
					letterPaint.setAntiAlias(true);
					letterPaint.setFakeBoldText(true);
					letterPaint.setStyle(Paint.Style.FILL);

					int rectLeft = (c.getWidth() - (int) rectSize) / 2;
					// ascent is negative, so this centres the text vertically rather than its
					// baseline; e.g. height 1000, ascent -80, descent 20 gives 500 - (-60/2) =
					// 530.
					int rectTop = (int) ((c.getHeight() / 2) - ((letterPaint.descent() + letterPaint
							.ascent()) / 2));
					c.drawText(section.toUpperCase(), rectLeft, rectTop, letterPaint);

			}

			// Draw sidebar
			Paint back = new Paint();
			// One Paint is reused for every letter, so each branch below resets colour, alpha,
			// bold and size to avoid carrying state from the previous letter.
			back.setAntiAlias(true);
			back.setStyle(Paint.Style.FILL);

			// Loop through sections and draw each letter on view
			for (int i = 0; i < sections.length; i++) {

				// The overlay condition is repeated here so the matching letter is emphasised only
				// while the big letter is showing.
				if (section != null & showLetter && !section.equals("")) {
					if (section != null
							&& sections[i].toUpperCase().equals(
									section.toUpperCase())) {

						back.setColor(Color.BLUE);
@SuppressWarnings("null")
						String capsSection = sections[i].toUpperCase();


						back.setAlpha(255);
						back.setFakeBoldText(true);
						back.setTextSize(scaledWidth / 2);

						// Letters are positioned by baseline, hence (i + 1): with padding 0, sy 10
						// and scaledHeight 20, letter 0 sits at 30 and letter 1 at 50.
						c.drawText(capsSection, sx + (back.getTextSize() / 2), parent.getPaddingTop() + sy + ((i + 1) * scaledHeight), back);
						back.setTextSize(scaledWidth);
						// The bullet uses the full scaledWidth size and is shifted left by a third
						// of that size, so it marks the active letter beside the sidebar.
						c.drawText("\u2022", sx - back.getTextSize() / 3,
								parent.getPaddingTop() + sy + ((i + 1) * scaledHeight) + scaledHeight/3, back);

					} else {
						if (section != null
								&& sections[i].toUpperCase().equals(
										section.toUpperCase())) {
							back.setColor(Color.BLUE);
						} else {
							back.setColor(Color.LTGRAY);
						}
						back.setAlpha(200);
						back.setFakeBoldText(false);
						back.setTextSize(scaledWidth / 2);
						c.drawText(sections[i].toUpperCase(), sx + (back.getTextSize() / 2), parent.getPaddingTop() +sy
								+ ((i + 1) * scaledHeight), back);
					}
				}
				else {
					// Without the overlay, the current section is still blue but uses the normal
					// alpha and weight.
					if (section != null
							&& sections[i].toUpperCase().equals(
							section.toUpperCase())) {
						back.setColor(Color.BLUE);
					}
					else {
						back.setColor(Color.LTGRAY);
					}
					back.setAlpha(200);
					back.setFakeBoldText(false);
					back.setTextSize(scaledWidth / 2);
					c.drawText(sections[i].toUpperCase(), sx + (back.getTextSize() / 2), parent.getPaddingTop() +sy
							+ ((i + 1) * scaledHeight), back);
				}


			}

		}
	}
