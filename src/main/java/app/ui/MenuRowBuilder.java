/*
 * Lays out menu tiles two to a row inside a container the caller supplies. Each call inflates one
 * tile, tints its background with a faint copy of the given color, and tints its icon and title
 * with the full color. It then appends the tile to the row being filled, inflating and attaching a
 * new row first when needed. The only state kept between calls is that row, so tiles fill rows in
 * call order.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.zenvotro.nicev.NiceRoundLabel;
import com.gallatec.qualera.R;

import app.util2.BitmapUtils;

public class MenuRowBuilder {
    /**
     * Holds the row that receives tiles and is never reset, so a builder stays tied to the
     * container its first row went into.
     */
    ViewGroup currentRow = null;

    public View addMenuItem(ViewGroup parentView, String title, String description, int imageRes, int colorId) {
        return addMenuItemWithBadge(parentView, title, description, imageRes, colorId, false);
    }

    public View addMenuItemWithBadge(ViewGroup parentView, String title, String description, int imageRes, int colorId, boolean showNewBadge) {
        Context context = parentView.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Create new row if current is null or full (2 items)
        if (currentRow == null || currentRow.getChildCount() == 2) {
            currentRow = (LinearLayout) inflater.inflate(R.layout.menu_row_wrapper, parentView, false);
            parentView.addView(currentRow);
        }

        // Inflate and populate the menu item
        View itemView = inflater.inflate(R.layout.start_page_item, currentRow, false);

        RelativeLayout backgroundView = itemView.findViewById(R.id.menu_back);
         NiceRoundLabel newLabel = itemView.findViewById(R.id.new_view);

        // Show new badge if needed
        if (showNewBadge) {
            // The badge is only ever made visible here and never hidden, so its default state
            // comes from the item layout.
            newLabel.setVisibility(View.VISIBLE);
        }

        // Extract and apply color tint
        int color = ContextCompat.getColor(context, colorId);
        // Keeps the color's RGB and sets alpha to 50 of 255, about 20% opacity; e.g. 0xFF2196F3
        // becomes 0x322196F3.
        int tint = Color.argb(50, Color.red(color), Color.green(color), Color.blue(color));
        BitmapUtils.tintDrawable(backgroundView.getBackground(), tint);

        // Set icon image and tint
        ImageView iconView = itemView.findViewById(R.id.menu_image);
        iconView.setImageResource(imageRes);
        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(color));

        // Set title and description
        TextView titleView = itemView.findViewById(R.id.menu_title);
        titleView.setText(title);
        titleView.setTextColor(color);

        TextView descView = itemView.findViewById(R.id.menu_desc);
        descView.setText(description);

        // Add item to the row
        currentRow.addView(itemView);

        return itemView;
    }
}
