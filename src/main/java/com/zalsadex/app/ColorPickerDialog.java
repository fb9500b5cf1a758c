/*
 * Builds the dialog's content as one horizontal row of square swatches. Each swatch's click
 * handler captures its own colour, passes it to the listener and then dismisses the dialog.
 */
package com.zalsadex.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

// A row of colour swatches, the current colour first; a tap reports its colour and closes.
public class ColorPickerDialog extends Dialog {

    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }

    private static final int[] COLORS = {
            Color.parseColor("#4687F4"), Color.parseColor("#DB4437"), Color.parseColor("#F4B400"),
            Color.parseColor("#0F9D58"), Color.WHITE, Color.BLACK
    };

    public ColorPickerDialog(Context context, final OnColorPickedListener listener, int color) {
        super(context);
        setTitle("Colour");
        LinearLayout row = new LinearLayout(context);
        // Converts 48 density-independent pixels to pixels: at density 2.0 each swatch is 96 px
        // square.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        // The array is one slot longer than the palette, so the caller's colour sits at index 0
        // and the fixed colours move to indexes 1 to 6.
        int[] colors = new int[COLORS.length + 1];
        colors[0] = color;
        System.arraycopy(COLORS, 0, colors, 1, COLORS.length);
        for (final int swatchColor : colors) {
            View swatch = new View(context);
            swatch.setBackgroundColor(swatchColor);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, while the dialog is still showing.
                    listener.onColorPicked(swatchColor);
                    dismiss();
                }
            });
            row.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        setContentView(row);
    }
}
